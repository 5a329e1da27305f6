/*
 * Holds one ad-position configuration parsed from a server response by fastjson, whose JSONField
 * annotations map the server's key names onto these fields. The outer bean carries pool-wide
 * settings such as caching flags, show limit, refresh interval, and strategy and crowd ids. It
 * also holds two lists of per-ad entries, configs and bidConfigs, and each entry is a
 * PositionConfigItem. Lombok's Data annotation supplies getters, setters, equals and hashCode,
 * while the hand-written canEqual methods stand in for the ones Lombok would generate. isEmpty
 * checks both lists, and each item builds its own show-count key on demand.
 */
package com.obraren.sceneadsdk.adcore.ad.data;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

import lombok.Data;

/**
 * 广告位配置,和服务器接口字段匹配
 */
@Data
public class PositionConfigBean implements Serializable {

    /**
     * One ad entry within the position; its field defaults (adStyle 2, screenAdCountDown 3,
     * bestWaiting 10000 ms, maxShowCount 0, ecpmLimit Integer.MAX_VALUE) stay in effect whenever
     * the server JSON omits the matching key.
     */
    @Data
    public static class PositionConfigItem implements Serializable {
        /**
         * 广告配置id(代码位id)                ----------------根据这个来请求广告
         */
        public String adProductID;

        /**
         * 广告pid(对接方配置的广告位id)              -----------根据这个来上报请求，回调，展示，点击
         */
        public String adPositionID;

        /**
         * 穿山甲上报数据使用的位置id
         */
        public String vAdPosId;
        /**
         * 策略id
         */
        public String stgId;
        /**
         * 策略名
         */
        public String stgName;
        /**
         * 人群id
         */
        public String crowdId;
        /**
         * 模块id
         */
        @JSONField(name = "moduleId")
        public String moduleId;
        /**
         * 模块名
         */
        @JSONField(name = "moduleName")
        public String moduleName;
        /**
         * 对接方广告位id
         */
        public String cpAdPosId;

        /**
         * 广告位描述名字
         */
        public String adPosName;

        /**
         * 广告位类型
         */
        public int adPositionType;
        /**
         * 广告位类型名字，用于上报
         */
        public String adPositionTypeName;

        /**
         * 广告平台
         */
        @JSONField(name = "adPlatform")
        public String adPlatform;

        /**
         * 广告类型
         */
        @JSONField(name = "adType")
        public int adType;

        /**
         * 穿山甲上传的广告id
         */
        @JSONField(name = "adId")
        public String adId;

        /**
         * 广告名字
         */
        @JSONField(name = "adName")
        public String adName;

        /**
         * 广告类型的名字
         */
        @JSONField(name = "adTypeName")
        public String adTypeName;

        /**
         * 广告样式
         */
        @JSONField(name = "adStyle")
        public int adStyle = 2;

        /**
         * 错误点击率
         */
        public int errorClickRate;
        /**
         * 穿山甲开屏广告默认展示的时长
         */
        public int screenAdCountDown = 3;


        /**
         * 是否使用了模块
         */
        public boolean useModule;

        /**
         * 第三方的价格
         */
        @JSONField(name = "ecpm")
        public Double thirdEcpm;

        /**
         * 最佳匹配维度 (等待毫秒数)
         */
        @JSONField(name = "bestWaiting")
        public long bestWaiting=10000;

        /**
         * 父模块的等待毫秒数
         */
        public long parentBestWaiting;

        /**
         * 外参 排序
         */
        @JSONField(name = "outSort")
        public int priorityS;

        /**
         * 内参 fcpm公式参数
         */
        @JSONField(name = "inSort")
        public int weightL;//内参

        /**
         * 多级价格
         */
        public boolean multiLvPrice;


        /**
         * 穿山甲设置icon的开关
         */
        public boolean useIcon = false;

        /**
         * 最大展示数
         */
        public int maxShowCount = 0;
        /**
         * 最低ecpm阈值
         */
        public int ecpmLimit = Integer.MAX_VALUE;

        /**
         * 展示数缓存key
         */
        public String recordShowCountKey;
        /**
         * 是否记录展示次数标志
         */
        public boolean needRecordShowCount;

        /**
         * 调用方对接的广告id
         */
        @JSONField(name = "property")
        public int property;


        /**
         * The Lombok-generated equals calls the other object's canEqual, so any PositionConfigItem
         * instance, subclasses included, can compare equal to this one when their fields match.
         */
        public boolean canEqual(Object o) {
            return o instanceof PositionConfigItem;
        }

        /**
         * 获取记录展示次数的key
         */
        public String getRecordShowCountKey(){
            // With maxShowCount at its default 0 no key is built and null is returned, so callers
            // must handle a null key.
            if( maxShowCount == 0){
                return null;
            }
            // Integer.MAX_VALUE is the field default, so an item whose JSON gave no ecpmLimit also
            // yields null; both maxShowCount and ecpmLimit must be set for a key to exist.
            if( ecpmLimit == Integer.MAX_VALUE){
                return null;
            }
            // The key is built once and cached in the field, so later changes to crowdId,
            // vAdPosId, adPositionID or adId do not alter it unless recordShowCountKey is set back
            // to null.
            if( recordShowCountKey == null){
                // Reads vAdPosId through its Lombok getter; when it is non-empty it is used in
                // preference to adPositionID.
                String positionId = getVAdPosId();
                // TextUtils.isEmpty treats both null and "" as empty, so either case falls back to
                // adPositionID.
                if( TextUtils.isEmpty(positionId)){
                    // Example: crowdId "c1", vAdPosId null, adPositionID "p9" and adId "a3" give
                    // "c1_p9_a3"; a null part is written as the text "null" by string
                    // concatenation.
                    recordShowCountKey = crowdId+"_"+adPositionID+"_"+adId;
                }
                else {
                    // With vAdPosId "v5" and the same other values, the key is "c1_v5_a3".
                    recordShowCountKey = crowdId+"_"+positionId+"_"+adId;
                }
            }
            return recordShowCountKey;
        }
    }

    /**
     * 广告位配置
     */
    @JSONField(name = "configs")
    public ArrayList<PositionConfigItem> adConfig = new ArrayList<PositionConfigItem>();

    /**
     * 计算排序扩展
     */
    @JSONField(name = "bidConfigs")
    public ArrayList<PositionConfigItem> bidConfigs = new ArrayList<PositionConfigItem>();

    /**
     * 广告位池id
     */
    @JSONField(name = "adPoolId")
    public String adPoolId;

    /**
     * 广告池名字
     */
    @JSONField(name = "adPoolName")
    public String adPoolName;

    /**
     * 定时多久刷新广告
     */
    @JSONField(name = "intervalTime")
    public int intervalTime;

    /**
     * 策略id
     */
    @JSONField(name = "stgId")
    public String stgId;

    /**
     * 策略名
     */
    @JSONField(name = "stgName")
    public String stgName;

    /**
     * 人群id
     */
    @JSONField(name = "crowdId")
    public String crowdId;

    /**
     * 模块id
     */
    @JSONField(name = "moduleId")
    public String moduleId;

    /**
     * 模块名
     */
    @JSONField(name = "moduleName")
    public String moduleName;

    /**
     * 穿山甲上传数据的位置id
     */
    @JSONField(name = "vadPosId")
    public String vAdPosId;

    /**
     * 对接方广告id
     */
    @JSONField(name = "cpAdPosId")
    public String cpAdPosId;

    /**
     * 受众id
     */
    @JSONField(name = "audienceId")
    public String audienceId;

    /**
     * 广告位类型
     */
    @JSONField(name = "adPositionType")
    public int adPositionType;

    /**
     * 广告位类型名字
     */
    @JSONField(name = "adPositionTypeName")
    public String adPositionTypeName;

    /**
     * 广告位描述名字
     */
    @JSONField(name = "adPosName")
    public String adPosName;

    /**
     * 缓存为空时自动拉取
     */
    @JSONField(name = "cacheAfterShow")
    public boolean cacheEmptyAutoPush;

    /**
     * 缓存不为空时使用缓存广告进行竞价
     */
    @JSONField(name = "priceRatioStatus")
    public boolean cacheNotEmptyAutoBidding;

    /**
     * 是否支持缓存
     */
    @JSONField(name = "supportCacheStatus")
    public boolean enableCache;

    /**
     * 高ecpm缓存逻辑
     */
    @JSONField(name = "highStatus")
    public boolean enableCacheHighEcpmAdPool;


    /**
     * 是否有缓存
     */
    public boolean isCache = false;

    /**
     * 这个广告位全局展示上限
     */
    @JSONField(name = "showLimit")
    public int showLimit = 0;

    /**
     * 缓存广告ecpm阈值
     */
    @JSONField(name = "ecpmLimit")
    public int ecpmLimit = Integer.MAX_VALUE;



    /**
     * 这个配置是否本地生成的配置
     */
    public boolean isLocalCacheConfig;

    /**
     * Follows the same canEqual pattern as the item and is used by the outer bean's Lombok equals.
     */
    public boolean canEqual(Object o) {
        return o instanceof PositionConfigBean;
    }

    /**
     * 是否空数据
     *
     * @return 空返回true，否则返回false
     */
    public boolean isEmpty() {
        // A null list counts as zero entries, so a bean whose lists were set to null is reported
        // empty instead of throwing.
        int size1 = adConfig != null ? adConfig.size() : 0;
        int size2 = bidConfigs != null ? bidConfigs.size() : 0;
        // Returns true only when both configs and bidConfigs have no entries; a single entry in
        // either list makes the bean non-empty.
        return size1 == 0 && size2 == 0;
    }
}
