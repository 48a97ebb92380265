/*
 * Wraps one SearchPoiInfo, set by the constructor and read back through its only getter.
 */
package cn.lorlemex.watch.event;

import cn.lorlemex.watch.map.convert.SearchPoiInfo;

/**
 * 搜索结果事件
 */
public class SearchEvent {
    private SearchPoiInfo searchPoiInfo;

    public SearchEvent(SearchPoiInfo info) {
        searchPoiInfo = info;
    }

    public SearchPoiInfo getSearchPoiInfo() {
        return searchPoiInfo;
    }
}
