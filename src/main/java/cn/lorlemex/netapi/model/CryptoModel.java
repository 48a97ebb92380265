/*
 * Holds one string in _data, which getData returns as is.
 */
package cn.lorlemex.netapi.model;

public class CryptoModel {
    public String _data;

    public String getData() {
        return _data;
    }
}
