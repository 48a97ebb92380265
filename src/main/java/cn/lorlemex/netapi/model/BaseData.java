package cn.lorlemex.netapi.model;

import java.io.Serializable;

/**
 * 资料信息的基类；
 */
public class BaseData implements Serializable{
    /**
     * id标识
     */
    public String id;
}
