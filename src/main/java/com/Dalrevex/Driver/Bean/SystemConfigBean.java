/*
 * Mutable holder of system settings with public fields and declared defaults. Values stay at these
 * defaults until a caller or deserializer overwrites them. Flags mix int and long types, and
 * several modes are explained by the inline comments.
 */
package com.Dalrevex.Driver.Bean;

/**
 * 系统配置信息实体类
 */
public class SystemConfigBean {

    public int pushport;
    public int pushheart;
    /**
     * Starts at 30; cod, returnon and waittime below also start nonzero, at 1, 1 and 4.
     */
    public int jifen = 30;
    public int jumpmode;
    public int jumplimit;
    public int jumpplimit;
    public int cod=1;
    public int returnon=1;
    public int roblimit;
    public int robplimit;
    public int waittime=4;

    public int robresult;

    public String arealist="";
    public String endlist="";

    public int shownearby;

    public int returnmaxperiod;

    /**
     * Starts at -1, the only negative default in this class.
     */
    public int integralmarket=-1;
    public long carpool=0;

    public int oc;

    public long needtown=0;
    public String township="";

    public long maptype = 0;
    public int cac;
    public int csp;

    public long OrderMode = 0;

    /**
     * RobMode here and robmode below are separate fields, because Java names are case-sensitive.
     */
    public long RobMode = 0;

    public int returnrobcount=0;

    public int returnmaxperiod1=0;
    public int returnrobperiod1=0;
    public int returnrobperiod=0;

    public int returntime1s=0;
    public int returntime1e=0;

    public int facelogin;

    /**
     * Defaults to 1, like ShowPOI and EnableMeter below, while most other flags here start at 0.
     */
    public long HideVehicleNo = 1;

    public String MeterConfig = "";

    /**
     * Unlike the other string settings, which default to empty strings, pushhost has no default
     * and stays null when unset.
     */
    public String pushhost;

    public long ShowPOI = 1;

    public int robmode;

    //定位下单范围类型 0=不判断直接下发 1=在原地定位50m（时间+次数控制）-不在范围内发送系统自由下单 2=在轨迹范围（时间+距离控制）-不在范围内发送系统自由下单 3=在轨迹范围（时间+距离控制）-不在范围内按加空趟处理 4=定位在推送的起点50m-（时间+次数控制）不在范围内发送系统自由下单
    public long LocOrderDistanceType = 0;

    //订单适配模式 0=按接单距离、司机累计营收、位置分数排序 1=当为3的时候 根据司机未接订单的目的地与当前订单依据终点到起点的距离(基于高德网络策略路径)分析顺路度排序 2=当为3的时候 根据司机未接订单的目的地与当前订单依据终点到起点的距离分析顺路度排序 3=跟1方案解决顺路度，但是根据每个司机计算自由单延伸里程来进行适配优选，低者优先接单，延伸里程是指接单后总里程(空驶+重载)-当前未接单目的地到达源地的距离
    public long OrderSuitMode = 0;

    //定位模式 0=北斗 1=GPS 2=北斗+GPS（10s切换一次）
    public long LocationMode = 0;

    //定位范围处理模式 0=位置+时间（方式控制最大24小时）范围处理 1=依据上次的最大公里数进行范围处理（依据空趟及重载轨迹）
    public long ReGeoMode = 0;

    /* 对讲机参数 */
    public long PTTEnable=0;
    public String PTTHost="";
    public String PTTPort="";
    public String PTTEndID="";
    public String PTTPwd="";
    /* 对讲机参数 */

    public String LocOrderTTSText="";

    public long EnableLocOrderAudio=0;

    public long EnableOutRegionTaxis=0;  //允许出区跑单 0=禁用 1=启用

    // 0自由接单（不会调预估推送）1顺路运营 2错峰运营 3季节性运营 4时段性运营 5固定点运营（路过，接近，现在位置）
    public long OrderViewType = 0;

    public long MoreOrderEnable=0;  // 0=不启用 1=启用次数  2=启用金额
    public long MoreOrderMaxCount=0; // 多单最大接单量

    public long CallDriver=0; // 0=内呼 1=外呼
    public long IgnoreReturnOrderAreaLimit = 0; // 0=回单不判断区域 1=回单也判断区域


    public long EnableHeatMap=0; // 0=不开启 1=开启地图热力图
    public long EnableAI=0; // 0=不开启 1=开启AI功能
    public long EnableMeter=1; //0=不开启 1=开启计价器
    /**
     * The only double field here; it starts at 2.
     */
    public double MinBalance=2; //最低AI负载余额
}
