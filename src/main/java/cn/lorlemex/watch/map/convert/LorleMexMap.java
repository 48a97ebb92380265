/*
 * Holds the AMap instance given at construction and returns that same instance from getMap.
 */
package cn.lorlemex.watch.map.convert;

import com.amap.api.maps.AMap;

public class LorleMexMap {
    private AMap aMap;

    public LorleMexMap(AMap aMap) {
		super();
		this.aMap = aMap;
	}

	public AMap getMap(){
        return aMap;
    }
    
}
