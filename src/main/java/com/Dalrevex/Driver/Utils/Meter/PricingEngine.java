/*
 * Computes a taxi fare from a stream of map location fixes, keeping distance and waiting-time
 * totals from a start call until a settle call. The state in mState gates everything:
 * startTakePassenger moves empty to running, pause and resume switch between running and paused,
 * settle moves either of those to settled and prices the trip, and resetToEmpty returns to empty
 * from any state. While running, onLocationUpdate either adds slow-moving time to a waiting bucket
 * or feeds distance through splitAndAddMileage into day or night buckets for the normal,
 * return-surcharge and over-limit bands. calcTotalFee turns those buckets into money using the
 * current RateConfig, and getSnapshot and restoreSnapshot copy the same counters to and from a
 * plain object so a trip can be stored and resumed.
 */
package com.Dalrevex.Driver.Utils.Meter;

import android.util.Log;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.alibaba.fastjson2.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.elvishew.xlog.XLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

public class PricingEngine {

    private static final String TAG = "PricingEngine";

    /**
     * Trip states held in mState; they change only through the compareAndSet transitions in
     * startTakePassenger, pause and resume, the set calls in settle and resetToEmpty, and
     * restoreSnapshot.
     */
    public static final int STATE_EMPTY = 0;   // 未载客
    public static final int STATE_RUNNING = 1; // 载客中
    public static final int STATE_PAUSE = 2;   // 计价暂停
    public static final int STATE_SETTLED = 3; // 已结算

    /**
     * Called from onLocationUpdate, on whatever thread delivers the fixes, after a running-state
     * fix is counted as waiting time or distance; discarded fixes and fixes while paused do not
     * trigger it.
     */
    public interface MeterListener {
        /**
         * 里程计算完成
         */
        void onMeterUpdated();
    }

    /**
     * Tariff parameters read live on every fix and every fare calculation; with the defaults the
     * bands are normal 3–4 km, return surcharge 4–20 km and over-limit beyond 20 km, the first 3
     * km being covered by the start price.
     */
    public static class RateConfig {
        // 起步价
        public BigDecimal startPriceDay = new BigDecimal("8.00");      // 日间起步价
        public BigDecimal startPriceNight = new BigDecimal("8.00");    // 夜间起步价

        // 起步公里 （起步价所包含的公里数）
        public BigDecimal startMileage = new BigDecimal("3.00");     // 起步公里

        // 基础单价
        public BigDecimal basePrice = new BigDecimal("1.60");          // 基础单价

        // 回程临界点（公里）
        public BigDecimal startReturn = new BigDecimal("4.00");        // 临界点（公里）

        // 回程加价系数
        public BigDecimal returnFactor = new BigDecimal("0.50");       // 回程加价系数（50%）

        //公里精度
        public BigDecimal meterStepKm = new BigDecimal("0.5");          // 每精度公里数（精度）

        // 夜间时段（分钟）
        public int nightStart = 21 * 60;                               // 21:00 夜间开始 21:00 → 1260
        /**
         * Minutes after midnight; because the night window wraps midnight, isNightTime counts a
         * minute as night when it is at or after nightStart or before nightEnd.
         */
        public int nightEnd = 6 * 60;                                  // 06:00 夜间结束 06:00 → 360

        // 等时费规则
        public long waitStartAfterStartSec = 10 * 60;                // 起步后10分钟开始计费
        /**
         * Waiting time is only charged once total distance exceeds this or waitStartAfterStartSec
         * has passed since start, whichever comes first.
         */
        public BigDecimal waitStartMileage = new BigDecimal("3.00");  // 起步后3公里开始计费，单位公里

        public long waitUnitSec = 3 * 60;                            // 说明:每3分钟为一个计费单位
        public BigDecimal waitUnitFee = new BigDecimal("1.00");        // 3分钟等待费/元

        /**
         * Compared in km/h after isLowSpeed multiplies the fix speed by 3.6, so the default 5 km/h
         * matches about 1.39 m/s.
         */
        public float lowSpeedLimit = 5.0f;                             //（单位km/h） 5km/h低速判断阈值(小于或等于视为等时)

        // 折扣 / 限制
        public BigDecimal dayDiscount = new BigDecimal("0.80");        // 日间8折
        /**
         * Once total distance passes this, new distance goes to the over-limit buckets and new
         * waiting time to the over-limit waiting buckets, and calcTotalFee adds both without the
         * day discount.
         */
        public BigDecimal discountMileageLimit = new BigDecimal("20.00");// 日间折扣里程上限（超出部分不打折）

        //丢弃点判断距离
        public double distanceLimit = 500;//丢弃点判断距离

        //精度阈值（米）
        public float maxAccuray = 50;//精度阈值（米）
    }

    /**
     * Fare breakdown returned by settle and calcTotalFee, with kilometres and money rounded
     * half-up to two decimals; calcTotalFee passes the undiscounted start-plus-distance sum as
     * mileageFee and the per-km price in effect as rateFee.
     */
    public static class TripResult {
        public TripResult(BigDecimal totalKm, BigDecimal normalDayKm, BigDecimal normalNightKm, BigDecimal returnDayKm, BigDecimal returnNightKm, BigDecimal overLimitDayKm, BigDecimal overLimitNightKm, long totalWaitSec, BigDecimal mileageFee, BigDecimal waitFee, BigDecimal totalFee, BigDecimal rateFee) {
            this.totalKm = totalKm;
            this.normalDayKm = normalDayKm;
            this.normalNightKm = normalNightKm;
            this.returnDayKm = returnDayKm;
            this.returnNightKm = returnNightKm;
            this.overLimitDayKm = overLimitDayKm;
            this.overLimitNightKm = overLimitNightKm;
            this.totalWaitSec = totalWaitSec;
            this.mileageFee = mileageFee;
            this.waitFee = waitFee;
            this.totalFee = totalFee;
            this.RateFee = rateFee;
        }

        public BigDecimal totalKm;
        public BigDecimal normalDayKm;
        public BigDecimal normalNightKm;
        public BigDecimal returnDayKm;
        public BigDecimal returnNightKm;
        public BigDecimal overLimitDayKm;
        public BigDecimal overLimitNightKm;
        public long totalWaitSec;
        public BigDecimal mileageFee;
        public BigDecimal waitFee;
        public BigDecimal totalFee;
        public BigDecimal RateFee;

        @Override
        public String toString() {
            // Serialised with fastjson2, so log lines show the public fields as JSON.
            return JSONObject.toJSONString(this);
        }
    }

    /**
     * Plain copy of the engine counters for storage, with kilometres as doubles; a last position
     * of exactly 0,0 means no previous point, which is how restoreSnapshot reads it back.
     */
    public static class Snapshot {
        public int state;
        public double totalKm;
        public double normalDayKm;
        public double normalNightKm;
        public double returnDayKm;
        public double returnNightKm;
        public double overLimitDayKm;
        public double overLimitNightKm;

        public long waitDaySec;
        public long waitNightSec;
        public long waitOverDaySec;
        public long waitOverNightSec;
        public long totalWaitSec;

        public long startTimeMs;
        public boolean startIsNight;

        public long lastLocTimeMs;
        public double lastlatitude;
        public double lastlongitude;
    }


    /**
     * Atomic so that two compareAndSet transitions from the same state cannot both succeed; the
     * trip counters below are plain fields without that guarantee.
     */
    private final AtomicInteger mState = new AtomicInteger(STATE_EMPTY);

    /**
     * Replaceable through setRateConfig; every calculation reads the current instance, so a change
     * mid-trip alters how later distance is banded and how the whole trip is priced.
     */
    private RateConfig mRateConfig;

    /**
     * 核心数据（全部使用 BigDecimal km）
     */
    private LatLng mLastPoint;
    /**
     * Timestamp of mLastPoint taken from the fix itself, used for the ordering check and for
     * waiting-time deltas.
     */
    private long mLastLocTimeMs = 0;
    private long mStartTimeMs = 0;
    /**
     * Decided once at start and used only to choose the day or night start price, whenever the
     * rest of the trip happens.
     */
    private boolean mStartIsNight = false;

    /**
     * 总里程 km
     */
    private BigDecimal mTotalKm = BigDecimal.ZERO;

    /**
     * 里程分段（km）
     */
    private BigDecimal mNormalDayKm = BigDecimal.ZERO;
    /**
     * Each band is split by whether the fix ending a segment fell at night; with the default band
     * limits the six buckets together hold the distance beyond startMileage, not the full total.
     */
    private BigDecimal mNormalNightKm = BigDecimal.ZERO;
    private BigDecimal mReturnDayKm = BigDecimal.ZERO;
    private BigDecimal mReturnNightKm = BigDecimal.ZERO;
    private BigDecimal mOverLimitDayKm = BigDecimal.ZERO;
    private BigDecimal mOverLimitNightKm = BigDecimal.ZERO;

    /**
     * 等时（秒）
     */
    private long mWaitDaySec = 0;
    private long mWaitNightSec = 0;
    private long mWaitOverDaySec = 0;
    private long mWaitOverNightSec = 0;
    /**
     * Grows only alongside one of the four waiting buckets, so it equals their sum.
     */
    private long mTotalWaitSec = 0;

    private MeterListener listener;

    public PricingEngine(RateConfig config) {
        this.mRateConfig = config;
    }

    public void setMeterListener(MeterListener listener) {
        this.listener = listener;
    }

    public void removeMeterListener() {
        this.listener = null;
    }

    public int getState() {
        return mState.get();
    }

    // ================= 状态流程 =================
    public boolean startTakePassenger() {
        // Only an empty meter can start; a second call while running returns false and keeps the
        // current trip.
        if (!mState.compareAndSet(STATE_EMPTY, STATE_RUNNING)) {
            XLog.tag(TAG).d("状态错误，无法开始载客，当前=" + mState.get());
            return false;
        }
        // Clearing the counters also drops mLastPoint, so the first fix after starting only sets
        // the reference point and no distance from before the trip is counted.
        resetTripData();
        mStartTimeMs = System.currentTimeMillis();
        mStartIsNight = isNightTime(mStartTimeMs);
        // Stores a JSON snapshot of the freshly started trip in a settings file named from the
        // driver's phone, so the stored copy begins with the running state and zero counters.
        LocalSetting setting = new LocalSetting(DriverAPP.getInstance(), DriverAPP.getInstance().GetDriverState().phone + "LoginState");
        setting.PutString("MeterSnapshot", JSONObject.toJSONString(getSnapshot()));
        XLog.tag(TAG).d("开始载客, startIsNight=" + mStartIsNight);
        return true;
    }

    public boolean pause() {
        // Only a running trip can pause; pausing stops onLocationUpdate from adding distance or
        // waiting time.
        if (!mState.compareAndSet(STATE_RUNNING, STATE_PAUSE)) {
            XLog.tag(TAG).d("无法暂停，当前=" + mState.get());
            return false;
        }
        XLog.tag(TAG).d("计价暂停");
        return true;
    }

    public boolean resume() {
        // Only a paused trip can resume.
        if (!mState.compareAndSet(STATE_PAUSE, STATE_RUNNING)) {
            XLog.tag(TAG).d("无法继续，当前=" + mState.get());
            return false;
        }
        XLog.tag(TAG).d("继续计价");
        Log.i(TAG,"");
        return true;
    }

    public TripResult settle() {
        int currentState = mState.get();
        // Only a running or paused trip can be settled; a second call returns null because the
        // state is already settled.
        if (currentState != STATE_RUNNING && currentState != STATE_PAUSE) {
            XLog.tag(TAG).d("无法继续，当前=" + currentState);
            return null;
        }
        // The state changes before pricing, so fixes arriving during or after settlement are no
        // longer counted.
        mState.set(STATE_SETTLED);
        TripResult result = calcTotalFee();
        Log.i(TAG, "结算成功:" + result);
        XLog.tag(TAG).d("结算成功，" + result);
        return result;
    }

    public void resetToEmpty() {
        // Unconditional, so it also drops a running trip without pricing it.
        mState.set(STATE_EMPTY);
        resetTripData();
        XLog.tag(TAG).d("重置为空车");
        Log.i(TAG, "重置为空车");
    }

    private void resetTripData() {
        mLastPoint = null;
        mLastLocTimeMs = 0;
        mStartTimeMs = 0;
        mStartIsNight = false;

        mTotalKm = BigDecimal.ZERO;

        mNormalDayKm = BigDecimal.ZERO;
        mNormalNightKm = BigDecimal.ZERO;
        mReturnDayKm = BigDecimal.ZERO;
        mReturnNightKm = BigDecimal.ZERO;
        mOverLimitDayKm = BigDecimal.ZERO;
        mOverLimitNightKm = BigDecimal.ZERO;

        mWaitDaySec = 0;
        mWaitNightSec = 0;
        mWaitOverDaySec = 0;
        mWaitOverNightSec = 0;
        mTotalWaitSec = 0;
    }

    // ================= 核心计算 =================
    private boolean isNightTime(long timeMs) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMs);
        // Uses the device time zone through Calendar; for example 23:30 gives 1410, at or above
        // 1260, so night, while 06:00 gives 360, not below 360, so day.
        int min = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);

        return min >= mRateConfig.nightStart || min < mRateConfig.nightEnd;
    }

    public void onLocationUpdate(AMapLocation location) {

        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        // The fix timestamp drives ordering, waiting time and night classification, while the
        // waiting start delay below is measured with the device clock.
        long time = location.getTime();
        float gpsSpeed = location.getSpeed();
        float accuray = location.getAccuracy();

        final int currentState = mState.get();

        //如果没有开始接单或者暂停 无需计算里程就保存当前坐标点
        if (currentState != STATE_RUNNING && currentState != STATE_PAUSE) {
            XLog.tag(TAG).d("计价失败，当前=" + currentState);
            // Outside a trip the point is still recorded, though startTakePassenger clears it
            // again when a trip begins.
            mLastPoint = new LatLng(latitude, longitude);
            mLastLocTimeMs = time;
            return;
        }

        //第一个点直接保存
        if (mLastPoint == null) {
            mLastPoint = new LatLng(latitude, longitude);
            mLastLocTimeMs = time;
            return;
        }

        // 定位时间过期判断
        long dtSec = time / 1000 - mLastLocTimeMs / 1000;
        // dtSec, computed above from whole seconds of each timestamp, counts 10.9 s to 12.1 s as 2
        // seconds; repeated or older timestamps add nothing and only replace the reference point.
        if (time - mLastLocTimeMs <= 0) {
            XLog.tag(TAG).d("计价失败，过期时间 " + time);
            mLastPoint = new LatLng(latitude, longitude);
            mLastLocTimeMs = time;
            return;
        }

        // 定位精度阈值丢弃点
        if (accuray > mRateConfig.maxAccuray) {
            // A fix with a wide accuracy radius is not counted but still becomes the reference
            // point, so the next delta is measured from it.
            XLog.tag(TAG).d("计价失败，定位点漂移 " + accuray);
            mLastPoint = new LatLng(latitude, longitude);
            mLastLocTimeMs = time;
            return;
        }

        // ================= 行驶 =================
        if (currentState == STATE_RUNNING) {
            LatLng newPoint = new LatLng(latitude, longitude);
            // Straight-line distance in metres between the two fixes, as measured by the map
            // library.
            double deltaM = AMapUtils.calculateLineDistance(mLastPoint, newPoint);

            //如果GPS速度低于低速时自动转换为等时费
            if (isLowSpeed(gpsSpeed)) {
                // A slow fix never adds distance, even if the position moved, and skips the
                // distanceLimit check; its time counts only once distance exceeds waitStartMileage
                // or more than waitStartAfterStartSec seconds of device time have passed since
                // start, with the defaults 3 km or 10 minutes.
                XLog.tag(TAG).d("计价成功，等时");
                //只有起步3公里或者起步后10分钟才开始计算
                if (mTotalKm.compareTo(mRateConfig.waitStartMileage) > 0 || System.currentTimeMillis() - mStartTimeMs > mRateConfig.waitStartAfterStartSec * 1000) {
                    boolean isNight = isNightTime(time);
                    // The waiting bucket is chosen from the distance so far, so time spent slow
                    // after 20 km with the defaults goes to the over-limit buckets, billed without
                    // the day discount.
                    if (mTotalKm.compareTo(mRateConfig.discountMileageLimit) > 0) {
                        if (isNight) {
                            mWaitOverNightSec += dtSec;
                        } else {
                            mWaitOverDaySec += dtSec;
                        }
                    } else {
                        if (isNight) {
                            mWaitNightSec += dtSec;
                        } else {
                            mWaitDaySec += dtSec;
                        }
                    }
                    mTotalWaitSec += dtSec;
                }
                mLastPoint = new LatLng(latitude, longitude);
                mLastLocTimeMs = time;
            } else {
                //距离超过丢弃点判断距离自动丢弃
                if (deltaM > mRateConfig.distanceLimit) {
                    XLog.tag(TAG).d("长距离点丢弃 distance=" + deltaM);
                    mLastPoint = new LatLng(latitude, longitude);
                    mLastLocTimeMs = time;
                    return;
                }

                // double 转 BigDecimal 后再转 km
                BigDecimal deltaKm = new BigDecimal(deltaM).divide(new BigDecimal("1000"),6, RoundingMode.HALF_UP);

                // deltaKm divides the exact binary value of the metre distance to six decimals, so
                // 123.4567 m becomes 0.123457 km.
                XLog.tag(TAG).d("计价成功 distance=" + deltaM);

                //原先的里程
                BigDecimal oldKm = mTotalKm;
                //累加里程
                BigDecimal newKm = oldKm.add(deltaKm);


                //是否在夜间
                boolean isNight = isNightTime(time);
                // 按分段累加到对应的里程变量
                splitAndAddMileage(oldKm, newKm, isNight);
                // mTotalKm advances only after banding, because splitAndAddMileage needs the old
                // total to see which bands the segment crosses; night is judged at the new fix's
                // time and applied to the whole segment.
                mTotalKm = newKm;
            }

            // Runs for both slow and moving fixes, but not for fixes rejected by the distance
            // check, which return earlier.
            if (this.listener != null) {
                this.listener.onMeterUpdated();
            }
        }

        // Paused fixes also reach this point, so during a pause only the reference point moves and
        // no distance or waiting is counted.
        mLastPoint = new LatLng(latitude, longitude);
        mLastLocTimeMs = time;
    }

    /**
     * 按分段累加到对应的里程变量
     */
    private void splitAndAddMileage(BigDecimal oldKm, BigDecimal newKm, boolean isNight) {
        // 无效区间（无增量）：直接返回，不累加
        if (newKm.compareTo(oldKm) <= 0) {
            // A zero or negative increase adds nothing to any band.
            return;
        }

        // Each band's share is the overlap of the old-to-new range with that band; with defaults a
        // segment from 2.9 to 3.2 km adds 0.2 km to normal, its part below 3 km going nowhere, and
        // a segment from 19.8 to 20.3 km adds 0.2 km to return and 0.3 km to over-limit.
        BigDecimal startKm = mRateConfig.startMileage;
        BigDecimal returnStartKm = mRateConfig.startReturn;
        BigDecimal discountKm = mRateConfig.discountMileageLimit;

        // 1. 计算每个分段的「实际增量」区间（本次行驶范围 ∩ 该分段范围）
        // 区间计算核心：取 oldKm/newKm 与当前分段的交集（oldKm↔分段起点 取较大值，newKm↔分段终点 取较小值）

        // 分段1：基础里程段 [startKm ~ returnStartKm)
        BigDecimal normalStart = oldKm.max(startKm);
        // When oldKm is already past returnStartKm, the start exceeds the end and the band is
        // skipped.
        BigDecimal normalEnd = newKm.min(returnStartKm);
        if (normalEnd.compareTo(normalStart) > 0) {
            BigDecimal normalAddKm = normalEnd.subtract(normalStart);
            addNormalMileage(normalAddKm, isNight);
        }

        // 分段2：回程加价段 [returnStartKm ~ discountKm)
        BigDecimal returnStart = oldKm.max(returnStartKm);
        BigDecimal returnEnd = newKm.min(discountKm);
        if (returnEnd.compareTo(returnStart) > 0) {
            BigDecimal returnAddKm = returnEnd.subtract(returnStart);
            addReturnMileage(returnAddKm, isNight);
        }

        // 分段3：超出折扣里程段 [discountKm ~ 无穷)
        BigDecimal overStart = oldKm.max(discountKm);
        // The over-limit band has no upper end, so it takes everything past discountKm.
        BigDecimal overEnd = newKm;
        if (overEnd.compareTo(overStart) > 0) {
            BigDecimal overAddKm = overEnd.subtract(overStart);
            addOverLimitMileage(overAddKm, isNight);
        }
    }

    /**
     * 累加正常行驶里程（基础段）
     */
    private void addNormalMileage(BigDecimal addKm, boolean isNight) {
        // BigDecimal is immutable, so each helper must store the result of add back into the
        // field.
        if (isNight) {
            mNormalNightKm = mNormalNightKm.add(addKm);
        } else {
            mNormalDayKm = mNormalDayKm.add(addKm);
        }
    }

    /**
     * 累加回程里程（回程加价段）
     */
    private void addReturnMileage(BigDecimal addKm, boolean isNight) {
        if (isNight) {
            mReturnNightKm = mReturnNightKm.add(addKm);
        } else {
            mReturnDayKm = mReturnDayKm.add(addKm);
        }
    }

    /**
     * 累加超出折扣里程上限的里程
     */
    private void addOverLimitMileage(BigDecimal addKm, boolean isNight) {
        if (isNight) {
            mOverLimitNightKm = mOverLimitNightKm.add(addKm);
        } else {
            mOverLimitDayKm = mOverLimitDayKm.add(addKm);
        }
    }

    private BigDecimal ceilByMeterStep(BigDecimal km) {
        // Rounds up to a whole number of steps; with a 0.5 km step, 1.2 km gives 2.4 steps,
        // rounded up to 3, so 1.5 km is charged, while zero or negative distance charges nothing.
        if (km.compareTo(BigDecimal.ZERO) <= 0) return BigDecimal.ZERO;

        BigDecimal step = mRateConfig.meterStepKm;

        return km
                .divide(step, 0, RoundingMode.CEILING)
                .multiply(step);
    }

    private boolean isLowSpeed(float gpsSpeed) {
        float speedKmh = gpsSpeed * 3.6f;
        return speedKmh <= mRateConfig.lowSpeedLimit;
    }

    private BigDecimal calcWaitFee(long sec) {
        // Only whole units count; with defaults 400 seconds is 2 units of 180 s, giving 2.00, and
        // 179 seconds gives 0.
        long units = sec / mRateConfig.waitUnitSec;
        if (units <= 0) return BigDecimal.ZERO;
        return mRateConfig.waitUnitFee.multiply(new BigDecimal(units));
    }

    public TripResult calcTotalFee() {
        BigDecimal discount = mRateConfig.dayDiscount;
        BigDecimal startFeeDay = BigDecimal.ZERO;
        BigDecimal startFeeNight = BigDecimal.ZERO;

        // Exactly one of the two start prices is non-zero, chosen by the night flag fixed at
        // start.
        if (mStartIsNight) {
            startFeeNight = mRateConfig.startPriceNight;
        } else {
            startFeeDay = mRateConfig.startPriceDay;

        }

        // ===== 里程（每段独立ceil）=====
        BigDecimal mileageFee = BigDecimal.ZERO;
        BigDecimal mileageDay = BigDecimal.ZERO;
        BigDecimal mileageNight = BigDecimal.ZERO;
        // A trip no longer than startMileage pays only the start price plus waiting fees.
        if (mTotalKm.compareTo(mRateConfig.startMileage) <= 0) {
            // 仅起步价：里程费 0（已在起步价内）
            mileageDay = BigDecimal.ZERO;
            mileageNight = BigDecimal.ZERO;
        } else {
            // 1) 原始累加（无进位）按分类拆分 + 分段
            // === 关键：每段单独按精度向上取整 ===
            // 1. 基础段：按精度进位后计费

            BigDecimal normalDayCeilKm = ceilByMeterStep(mNormalDayKm);
            // Each bucket is rounded up separately, so 0.3 km by day and 0.3 km by night are
            // charged as 0.5 km each, 1.0 km in all, not 0.6 km.
            BigDecimal normalNightCeilKm = ceilByMeterStep(mNormalNightKm);
            // 基础段费用（每段单独进位后计费）
            BigDecimal normalDayFee = normalDayCeilKm.multiply(mRateConfig.basePrice);
            BigDecimal normalNightFee = normalNightCeilKm.multiply(mRateConfig.basePrice);


            // 2. 回程公里费用
            // 回程段单价 = 基础价 × (1 + 回程加价系数)
            BigDecimal returnPrice = mRateConfig.basePrice.multiply(BigDecimal.ONE.add(mRateConfig.returnFactor));
            // With defaults the surcharge price is 1.60 × 1.50 = 2.40 per km.
            BigDecimal returnFeeDayUnadjusted = ceilByMeterStep(mReturnDayKm).multiply(returnPrice);
            BigDecimal returnFeeNightUnadjusted = ceilByMeterStep(mReturnNightKm).multiply(returnPrice);

            //超出折扣里程段
            BigDecimal overFeeDayUnadjusted = ceilByMeterStep(mOverLimitDayKm).multiply(returnPrice);
            // Over-limit distance is charged at the same surcharge price as the return band; only
            // the discount treatment differs.
            BigDecimal overFeeNightUnadjusted = ceilByMeterStep(mOverLimitNightKm).multiply(returnPrice);

            mileageDay = normalDayFee.add(returnFeeDayUnadjusted);
            mileageNight = normalNightFee.add(returnFeeNightUnadjusted);
            // Here mileageFee holds only the over-limit money, which is kept apart because the day
            // discount is not applied to it.
            mileageFee = overFeeDayUnadjusted.add(overFeeNightUnadjusted);
        }

        // ===== 起步价（区分时段）=====
        BigDecimal startFee = startFeeDay.add(mileageDay);

        //夜间
        BigDecimal startFeeNightAll = startFeeNight.add(mileageNight);


        // ===== 等时费（按时段）：按完整计费单位计费，不足一个单位不计=====
        BigDecimal waitFeeDay = calcWaitFee(mWaitDaySec);
        BigDecimal waitFeeNight = calcWaitFee(mWaitNightSec);
        BigDecimal waitOverFeeDay = calcWaitFee(mWaitOverDaySec);
        BigDecimal waitOverFeeNight = calcWaitFee(mWaitOverNightSec);

        // ===== 最终合计（日间部分×日间折扣；夜间部分原价；超出折扣里程上限部分原价）=====
        BigDecimal baseFee = startFee.add(waitFeeDay);
        BigDecimal feeNight = startFeeNightAll.add(waitFeeNight);
        BigDecimal overall = mileageFee.add(waitOverFeeDay).add(waitOverFeeNight);

        // Only the day start price, day distance and day waiting are discounted; for a 5 km day
        // trip with defaults and no waiting, normal 1 km costs 1.60 and return 1 km costs 2.40, so
        // 8.00 + 4.00 = 12.00, times 0.80 gives 9.60.
        BigDecimal totalFee = baseFee.multiply(discount).add(feeNight).add(overall);

        // Undiscounted sum of start prices and all distance money, 12.00 in the example above.
        BigDecimal rateFee = startFeeDay.add(startFeeNight).add(
                mileageDay).add(mileageNight).add(mileageFee);
        BigDecimal waitFee = waitFeeDay.add(waitFeeNight)
                .add(waitOverFeeDay)
                .add(waitOverFeeNight);

        // Reports the base price, or the surcharge price once the trip passes startReturn; with
        // defaults 1.60 or 2.40.
        BigDecimal returnFactor = mRateConfig.basePrice;
        if (mTotalKm.compareTo(mRateConfig.startReturn) > 0) {
            BigDecimal mutipler = returnFactor.multiply(BigDecimal.ONE.add(mRateConfig.returnFactor));
            returnFactor = mutipler;
        }

        // The rateFee sum is passed into the mileageFee slot and the per-km price into the rateFee
        // slot, each rounded half-up to two decimals.
        return new TripResult(mTotalKm.setScale(2, RoundingMode.HALF_UP), mNormalDayKm.setScale(2, RoundingMode.HALF_UP), mNormalNightKm.setScale(2, RoundingMode.HALF_UP), mReturnDayKm.setScale(2, RoundingMode.HALF_UP), mReturnNightKm.setScale(2, RoundingMode.HALF_UP), mOverLimitDayKm.setScale(2, RoundingMode.HALF_UP), mOverLimitNightKm.setScale(2, RoundingMode.HALF_UP), mTotalWaitSec, rateFee.setScale(2, RoundingMode.HALF_UP), waitFee.setScale(2, RoundingMode.HALF_UP), totalFee.setScale(2, RoundingMode.HALF_UP), returnFactor.setScale(2, RoundingMode.HALF_UP));
    }

    /**
     * Copies every counter; kilometres become doubles, so values with many decimals may lose
     * precision in the copy.
     */
    public Snapshot getSnapshot() {
        Snapshot snapshot = new Snapshot();
        snapshot.state = mState.get();

        snapshot.totalKm = mTotalKm.doubleValue();

        snapshot.normalDayKm = mNormalDayKm.doubleValue();
        snapshot.normalNightKm = mNormalNightKm.doubleValue();
        snapshot.returnDayKm = mReturnDayKm.doubleValue();
        snapshot.returnNightKm = mReturnNightKm.doubleValue();
        snapshot.overLimitDayKm = mOverLimitDayKm.doubleValue();
        snapshot.overLimitNightKm = mOverLimitNightKm.doubleValue();

        snapshot.waitDaySec = mWaitDaySec;
        snapshot.waitNightSec = mWaitNightSec;
        snapshot.waitOverDaySec = mWaitOverDaySec;
        snapshot.waitOverNightSec = mWaitOverNightSec;
        snapshot.totalWaitSec = mTotalWaitSec;

        snapshot.startTimeMs = mStartTimeMs;
        snapshot.startIsNight = mStartIsNight;

        snapshot.lastLocTimeMs = mLastLocTimeMs;
        if (mLastPoint != null) {
            snapshot.lastlatitude = mLastPoint.latitude;
            snapshot.lastlongitude = mLastPoint.longitude;
        } else {
            snapshot.lastlatitude = 0;
            snapshot.lastlongitude = 0;
        }
        return snapshot;
    }

    public void restoreSnapshot(Snapshot snapshot) {
        if (snapshot == null) return;

        // The state is set directly without transition checks, so a restored running trip keeps
        // counting from the stored reference point.
        mState.set(snapshot.state);
        // new BigDecimal(double) keeps the exact binary value, so a stored 0.1 comes back with a
        // long tail of digits; later rounding in ceilByMeterStep and the two-decimal results
        // absorbs it.
        mTotalKm = new BigDecimal(snapshot.totalKm);

        mNormalDayKm = new BigDecimal(snapshot.normalDayKm);
        mNormalNightKm = new BigDecimal(snapshot.normalNightKm);
        mReturnDayKm = new BigDecimal(snapshot.returnDayKm);
        mReturnNightKm = new BigDecimal(snapshot.returnNightKm);
        mOverLimitDayKm = new BigDecimal(snapshot.overLimitDayKm);
        mOverLimitNightKm = new BigDecimal(snapshot.overLimitNightKm);

        mWaitDaySec = snapshot.waitDaySec;
        mWaitNightSec = snapshot.waitNightSec;
        mWaitOverDaySec = snapshot.waitOverDaySec;
        mWaitOverNightSec = snapshot.waitOverNightSec;
        mTotalWaitSec = snapshot.totalWaitSec;

        mStartTimeMs = snapshot.startTimeMs;
        mStartIsNight = snapshot.startIsNight;


        mLastLocTimeMs = snapshot.lastLocTimeMs;
        // A stored 0,0 position means no reference point, so the next fix only sets one and adds
        // no distance.
        if (snapshot.lastlatitude == 0 && snapshot.lastlongitude == 0) {
            mLastPoint = null;
        } else {
            mLastPoint = new LatLng(snapshot.lastlatitude, snapshot.lastlongitude);
        }

    }

    public BigDecimal getTotalKm() {
        // Rounded half-up for display only; the stored total keeps its six-decimal increments.
        return mTotalKm.setScale(2, RoundingMode.HALF_UP);
    }

    public long getTotalWaitSec() {
        return mTotalWaitSec;
    }

    public void setRateConfig(RateConfig config) {
        // Takes effect on the next fix and the next fare calculation, including for a trip already
        // in progress.
        this.mRateConfig = config;
    }
}
