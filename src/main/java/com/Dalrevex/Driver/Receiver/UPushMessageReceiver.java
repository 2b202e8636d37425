/*
 * Receives push messages delivered as a broadcast, decodes the JSON they carry and turns each one
 * into a local action. The outer message's integer method picks the kind: 0 carries a command
 * whose own method string is dispatched further, 1 a user notification, 2 a heartbeat, 5 a
 * same-account login and 6 a bind confirmation. Most commands are passed on as broadcasts limited
 * to this app's package, with the raw content attached, so other receivers do the real work. New
 * orders must pass a time-of-day distance limit, a 180-second freshness window and the passenger's
 * blacklist before they are shown or queued.
 */
package com.Dalrevex.Driver.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Dalrevex.Driver.Activity.AssignOrder;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.LocationBean;
import com.Dalrevex.Driver.Bean.MessagePushBean;
import com.Dalrevex.Driver.Bean.OrderBean;
import com.Dalrevex.Driver.Bean.PassengerCancelOrderBean;
import com.Dalrevex.Driver.Bean.UPushMessageBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.Notification.MSGNotification;
import com.Dalrevex.Driver.Utils.Order.OrderFallbackManager;
import com.alibaba.fastjson2.JSONObject;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.time.LocalTime;

/**
 * Keeps no fields, so each onReceive call works only from its intent, the application singleton's
 * settings and state, and the current clock.
 */
public class UPushMessageReceiver extends BroadcastReceiver {
    /**
     * Reads the JSON in extra "c" and dispatches on its method. The content string is parsed once
     * as MessagePushBean just to read the command name, then parsed again into the bean that
     * command needs.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The extra holds a JSON string. Gson maps it to a bean whose content field is itself
        // JSON, decoded per message kind below.
        String uPushMsgStr = intent.getStringExtra("c");
        Gson gson = new Gson();
        UPushMessageBean uPushMessageBean = gson.fromJson(uPushMsgStr,UPushMessageBean.class);
        // Method 0 means a command: the inner method string decides what happens, and unmatched
        // strings fall through with no effect.
        if(uPushMessageBean.method == 0)
        {
            MessagePushBean messagePushBean = gson.fromJson(uPushMessageBean.content,MessagePushBean.class);
            if(messagePushBean.method.equals("Order"))//乘客端下单
            {
                XLog.tag("UPushReceiver").d("收到订单推送 "+uPushMessageBean.content);
                DriverAPP driverAPP = DriverAPP.getInstance();
                // The same content is re-read as an OrderBean, so the order fields sit beside
                // method in one JSON object.
                OrderBean orderBean = gson.fromJson(uPushMessageBean.content, OrderBean.class);//根据经纬度限制弹窗范围
                // A zero latitude or longitude skips the whole distance check, so such orders go
                // straight to the time and blacklist checks.
                if(orderBean.lat != 0 && orderBean.lng != 0)
                {
                    LocalSetting localSetting = driverAPP.GetLocalSetting();
                    // The day window defaults to 08:00–18:00 when the start and end settings are
                    // absent.
                    int AM_HOUR = localSetting.GetInt("OrderSetting_Day_Start_Hour",8);
                    int AM_MINUTE = localSetting.GetInt("OrderSetting_Day_Start_Minute",0);
                    int Night_HOUR = localSetting.GetInt("OrderSetting_Day_End_Hour",18);
                    int Night_MINUTE = localSetting.GetInt("OrderSetting_Day_End_Minute",0);
                    LocalTime now = LocalTime.now();
                    int min = now.getHour()*60+now.getMinute();
                    LocalTime Start = LocalTime.of(AM_HOUR,AM_MINUTE);
                    LocalTime End = LocalTime.of(Night_HOUR,Night_MINUTE);
                    String key = "";
                    // An end before the start means the stored day window crosses midnight.
                    // Example with start 20:00 and end 06:00: at 03:00 now is not after the end,
                    // so the day key is used, while at 12:00 the night key is used.
                    if(End.isBefore(Start))
                    {
                        if(now.isAfter(End) && now.isBefore(Start))
                        {
                            key = "OrderSetting_Night_Distance";
                        }else {
                            key = "OrderSetting_Day_Distance";
                        }
                    }else {
                        // Normal window, example 08:00–18:00: 07:30 is before the start, so the
                        // night key is used. 18:00 exactly is not before the end, so it also picks
                        // night, and 08:00 exactly picks day.
                        if (now.isBefore(Start) || !now.isBefore(End)) {
                            key = "OrderSetting_Night_Distance";
                        } else {
                            key = "OrderSetting_Day_Distance";
                        }
                    }
                    // The stored limit is in kilometres and defaults to 6. Because only values
                    // below 6 filter, both an absent setting and a value of 6 or more accept
                    // orders at any distance.
                    int distance = localSetting.GetInt(key,6);
                    if(distance < 6)//6公里视为不限制
                    {
                        LocationBean locationBean = DriverAPP.getInstance().GetLocation();
                        // calculateLineDistance returns a straight-line distance in metres from
                        // the driver's last known location, hence the limit is multiplied by 1000.
                        // Example: limit 3 gives 3000, so an order 3200 m away is dropped by the
                        // return below.
                        double distance1 = AMapUtils.calculateLineDistance(new LatLng(locationBean.getLatitude(),locationBean.getLongitude()),new LatLng(orderBean.lat,orderBean.lng));
                        if (distance1 > distance*1000){
                            Log.e("method","超出范围，当前范围为"+distance*1000);
                            XLog.tag("UPushReceiver").d("位置订单超出范围 "+orderBean.serial + " "+ distance1+ " "+ distance);
                            return;
                        }
                    }
                }
                //判断是否在订单推送的180秒之内
                if(System.currentTimeMillis() < orderBean.time + 180000)
                {
                    // The driver's licence id is the key for both the passenger blacklist and the
                    // per-driver distance map.
                    String licenseid = driverAPP.GetDriverState().licenseid;
                    if(!orderBean.black.contains(licenseid))//不在乘客的黑名单中
                    {
                        orderBean.timeout = orderBean.time;//以订单时间作为超时计时起点
                        // The distance map is keyed by licence id. Without an entry, dis and longs
                        // keep whatever the JSON gave them.
                        if(orderBean.distance.containsKey(licenseid))
                        {
                            long distance = orderBean.distance.getLongValue(licenseid);
                            orderBean.dis = distance;
                            // Values over 1000 are shown in kilometres with three decimals,
                            // rounded half up. 2345 gives "2.345公里", 1500 gives "1.500公里", and
                            // exactly 1000 stays "1000米".
                            if(distance > 1000)
                            {
                                orderBean.longs = new BigDecimal(Double.toString(distance)).divide(new BigDecimal(Double.toString(1000.000)),3,BigDecimal.ROUND_HALF_UP).toString() +"公里";
                            }else {
                                orderBean.longs = String.valueOf(distance) + "米";
                            }
                        }
                        // The order-popup switch decides whether the order is offered for display
                        // now through OrderFallbackManager, or only handed on as an AddOrder
                        // broadcast for another receiver to add.
                        boolean OrderDialogSafeguard = driverAPP.GetOrderSwitch();
                        XLog.tag("UPushReceiver").d("收到订单时的弹窗状态 "+OrderDialogSafeguard + " "+ orderBean.serial);
                        if(OrderDialogSafeguard)//弹窗状态为开
                        {
                            OrderFallbackManager.tryShowOrder(DriverAPP.getInstance(), orderBean, orderBean.serial);
                        }else//弹窗状态为关
                        {
                            Intent intent1 = new Intent();
                            intent1.setAction("com.union.AddOrder");
                            // The order is serialised back to JSON with fastjson2 after timeout,
                            // dis and longs were filled in, so listeners receive those derived
                            // fields.
                            intent1.putExtra("OrderBean",JSONObject.toJSONString(orderBean));
                            // setPackage limits delivery to this app's own receivers.
                            intent1.setPackage(context.getPackageName());
                            context.sendBroadcast(intent1);
                        }
                    }else {
                        XLog.tag("UPushReceiver").d("乘客黑名单 "+orderBean.serial);
                    }
                }else {//超出180秒
                    XLog.tag("UPushReceiver").d("订单推送超出180秒 "+orderBean.serial);
                    // The late-order notice uses the item_toast_view layout instead of a plain
                    // text toast, so the message can be styled and placed near the top of the
                    // screen.
                    LayoutInflater inflater = LayoutInflater.from(context);//实例化自定义的layout布局
                    View layout_info = inflater.inflate(R.layout.item_toast_view, null);
                    TextView SomeTips = layout_info.findViewById(R.id.toast_text);
                    SomeTips.setText("因时间校验失败，订单未能弹出，请检查设备时间是否正确。");//这里设置自定义的文本内容
                    Toast toast = new Toast(context.getApplicationContext());
                    toast.setDuration(Toast.LENGTH_LONG);//设置显示时长
                    toast.setView(layout_info);//引入布局文件
                    // The y offset of 500 is in pixels below the top edge.
                    toast.setGravity(Gravity.TOP, 0, 500);//在屏幕顶部显示
                    toast.show();//显示Toast
                }
            }else if(messagePushBean.method.equals("UnUseOrder"))//司机端无用订单提示
            {
                try
                {
                    // A stored value of 0 means the notice is enabled. The surrounding try catches
                    // any exception from the settings read, the ringtone or the toast, prints it,
                    // and lets onReceive finish normally.
                    boolean UnUseOrder = DriverAPP.getInstance().GetLocalSetting().GetInt("UnUseOrder") == 0;
                    if(UnUseOrder)//开启无用订单提示
                    {
                        String licenseID = DriverAPP.getInstance().GetDriverState().licenseid;
                        // The notice is skipped when checkid equals this driver's licence id, so
                        // it only plays for other drivers' pushes.
                        if (!licenseID.equals(messagePushBean.checkid))
                        {
                            // The default notification ringtone is played once. The ring-stream
                            // volume is read only to be written to the log.
                            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(context, notification);
                            r.play();
                            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                            XLog.tag("UPushReceiver").d("无用订单提示:" + messagePushBean.reason + ",音量:" + currentVolume);
                            // 定义一个LayoutInflater对象
                            LayoutInflater inflater = LayoutInflater.from(context);//实例化自定义的layout布局
                            View layout_info = inflater.inflate(R.layout.item_toast_view, null);
                            TextView SomeTips = (TextView) layout_info.findViewById(R.id.toast_text);
                            SomeTips.setText(messagePushBean.reason);//这里设置自定义的文本内容
                            Toast toast = new Toast(context.getApplicationContext());
                            toast.setDuration(Toast.LENGTH_LONG);//设置显示时长
                            toast.setView(layout_info);//引入布局文件
                            toast.setGravity(Gravity.TOP, 0, 300);//在屏幕顶部显示
                            toast.show();//显示Toast
                        }
                    }else
                    {
                        XLog.tag("UPushReceiver").d("无用订单提示未启用:" + messagePushBean.reason);
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }else if(messagePushBean.method.equals("DeleteOrder"))//删除订单
            {
                XLog.tag("UPushReceiver").d("订单状态:"+messagePushBean.method+" "+uPushMessageBean.content);
                Intent intent1 = new Intent();
                // The action name is built from the method string, so renaming a method changes
                // the action the listeners must match. Actions are case-sensitive: these use
                // "com.union." while BanDriver and StopService use "com.Dalrevex.".
                intent1.setAction("com.union."+messagePushBean.method);
                // DeleteOrder, PrepareRob and PartakeGiveUp all put the raw content under the
                // extra key "Delete", so listeners for any of these actions read that key.
                intent1.putExtra("Delete",uPushMessageBean.content);
                intent1.setPackage(context.getPackageName());
                context.sendBroadcast(intent1);
            }else if(messagePushBean.method.equals("PrepareRob"))//准备抢单
            {
                XLog.tag("UPushReceiver").d("订单状态:"+messagePushBean.method+" "+uPushMessageBean.content);
                Intent intent1 = new Intent();
                intent1.setAction("com.union."+messagePushBean.method);
                intent1.putExtra("Delete",uPushMessageBean.content);
                intent1.setPackage(context.getPackageName());
                context.sendBroadcast(intent1);
            }else if(messagePushBean.method.equals("PartakeGiveUp"))//放弃抢单
            {
                XLog.tag("UPushReceiver").d("订单状态:"+messagePushBean.method+" "+uPushMessageBean.content);
                Intent intent1 = new Intent();
                intent1.setAction("com.union."+messagePushBean.method);
                intent1.putExtra("Delete",uPushMessageBean.content);
                intent1.setPackage(context.getPackageName());
                context.sendBroadcast(intent1);
            }else if(messagePushBean.method.equals("BeginRob"))//订单状态
            {
                XLog.tag("UPushReceiver").d("订单状态:"+messagePushBean.method+" "+uPushMessageBean.content);
                Intent intent1 = new Intent();
                intent1.setAction("com.union."+messagePushBean.method);
                // BeginRob differs from the three commands above only in its extra key, "Begin".
                intent1.putExtra("Begin",uPushMessageBean.content);
                intent1.setPackage(context.getPackageName());
                context.sendBroadcast(intent1);
            }else if(messagePushBean.method.equals("driverreturn"))
            {
                Intent intent1 = new Intent();
                // The push method "driverreturn" is sent under the action DriveroutRegion, with
                // the content as extra "list". Listeners match that action, not the push method's
                // name.
                intent1.setAction("com.union.DriveroutRegion");
                intent1.putExtra("list",uPushMessageBean.content);
                intent1.setPackage(context.getPackageName());
                context.sendBroadcast(intent1);
            }else if(messagePushBean.method.equals("CancelOrder"))//乘客取消订单
            {
                XLog.tag("UPushReceiver").d("乘客取消订单:"+uPushMessageBean.content);
                Intent intent1 = new Intent();
                // The cancellation is broadcast before the content is parsed for its type, so
                // listeners are told even when no notification follows.
                intent1.setAction("com.Dalrevex.PassengerCancelOrder");
                intent1.putExtra("info",uPushMessageBean.content);
                intent1.setPackage(context.getPackageName());
                context.sendBroadcast(intent1);
                PassengerCancelOrderBean passengerCancelOrderBean = gson.fromJson(uPushMessageBean.content, PassengerCancelOrderBean.class);
                // Type 1 and type 2 produce differently worded notifications, and any other type
                // produces none. Both messages quote only the last four characters of the phone
                // field.
                if (passengerCancelOrderBean.type == 1)
                {
                    MSGNotification.buildNotification(context, "订单已取消","尾号"+messagePushBean.phone.substring(messagePushBean.phone.length() - 4)+"的乘客取消了刚才的订单，请留意订单状态。");
                }else if (passengerCancelOrderBean.type == 2)
                {
                    MSGNotification.buildNotification(context, "订单已取消","尾号"+messagePushBean.phone.substring(messagePushBean.phone.length() - 4)+"的乘客无故取消了订单，请留意订单状态。");
                }
            }else if(messagePushBean.method.equals("CompleteOrder"))//完成微信支付推送订单
            {
                Intent intent1 = new Intent();
                intent1.setAction("com.Dalrevex.CompleteWeChatOrder");
                intent1.putExtra("info",uPushMessageBean.content);
                intent1.setPackage(context.getPackageName());
                context.sendBroadcast(intent1);
            }else if(messagePushBean.method.equals("BanDriver"))//封禁司机
            {
                Intent intent1 = new Intent();
                intent1.setAction("com.Dalrevex." + messagePushBean.method);
                intent1.putExtra("content",uPushMessageBean.content);
                intent1.setPackage(context.getPackageName());
                context.sendBroadcast(intent1);
            }else if(messagePushBean.method.equals("StopService"))//停止服务
            {
                Intent intent1 = new Intent();
                intent1.setAction("com.Dalrevex." + messagePushBean.method);
                intent1.putExtra("content",uPushMessageBean.content);
                intent1.setPackage(context.getPackageName());
                context.sendBroadcast(intent1);
            }else if(messagePushBean.method.equals("APPConfig"))//更新APP配置
            {
                Intent intent1 = new Intent();
                // APPConfig carries no payload onward: listeners get only the SystemConfig action
                // and must fetch the configuration themselves.
                intent1.setAction("com.union.SystemConfig");
                intent1.setPackage(context.getPackageName());
                context.sendBroadcast(intent1);
            }else if(messagePushBean.method.equals("MustExit"))//司机端强制退出程序
            {
                // The exception is not caught anywhere in onReceive, so it escapes to the platform
                // and ends the app process. That is how the forced exit is carried out.
                throw new NullPointerException();
            }else if(messagePushBean.method.equals("GetInfo"))//获取信息
            {
                Intent intent1 = new Intent();
                intent1.setAction("com.union.GetInfo");
                intent1.setPackage(context.getPackageName());
                intent1.putExtra("content",uPushMessageBean.content);
                context.sendBroadcast(intent1);
            }else if(messagePushBean.method.equals("AssignOrder"))
            {
                DriverAPP driverAPP = DriverAPP.getInstance();
                // Assigned orders reuse OrderBean but skip the distance filter and the per-driver
                // distance formatting. Only the 180-second window and the blacklist apply.
                OrderBean orderBean = gson.fromJson(uPushMessageBean.content, OrderBean.class);
                if(System.currentTimeMillis() < orderBean.time + 180000)//判断是否在推送的180秒内
                {
                    XLog.tag("UPushReceiver").d("指派订单:"+orderBean.serial);
                    String licenseid = driverAPP.GetDriverState().licenseid;
                    if(!orderBean.black.contains(licenseid))
                    {
                        orderBean.timeout = orderBean.time;//以订单时间作为超时计时起点
                        // isassign is set to 1 before serialising, so the receiving screen can
                        // tell an assigned order from an ordinary one.
                        orderBean.isassign = 1;
                        boolean OrderDialogSafeguard = driverAPP.GetOrderSwitch();
                        XLog.tag("UPushReceiver").d("指派订单时的订单状态:"+orderBean.serial + ",状态:"+OrderDialogSafeguard);
                        // With the popup switch off, the assigned order is only logged and goes no
                        // further.
                        if(OrderDialogSafeguard)//弹窗状态为开
                        {
                            Intent intent1 = new Intent();
                            intent1.setClass(context, AssignOrder.class);
                            // A receiver's Context is not an Activity, so starting one from here
                            // needs FLAG_ACTIVITY_NEW_TASK.
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent1.putExtra("Type","AssignOrder");
                            intent1.putExtra("OrderBean",JSONObject.toJSONString(orderBean));
                            context.startActivity(intent1);
                        }
                    }else {
                        XLog.tag("UPushReceiver").d("指派订单黑名单:"+orderBean.serial);
                    }
                }else {
                    XLog.tag("UPushReceiver").d("指派订单超时推送:"+orderBean.serial);
                }
            }else if(messagePushBean.method.equals("DriverbackRegion"))//司机已回归运营区域
            {
                Intent intent1 = new Intent();
                intent1.setAction("com.union.DriverbackRegion");
                intent1.setPackage(context.getPackageName());
                context.sendBroadcast(intent1);
            }else if(messagePushBean.method.equals("GetXLog"))
            {
                // No broadcast is sent: the request is handed straight to the application
                // singleton.
                DriverAPP.getInstance().GetXLog();
            }
        }else if(uPushMessageBean.method == 1)//通知消息
        {
            // Notification messages both raise a system notification with the title and text and
            // broadcast the whole bean, so an open screen can show it as well.
            MessagePushBean messagePushBean = gson.fromJson(uPushMessageBean.content,MessagePushBean.class);
            com.Dalrevex.Driver.Utils.Notification.MSGNotification.buildNotification(context, messagePushBean.title, messagePushBean.msg);//创建通知实例并弹出
            Intent intent1 = new Intent();
            intent1.setAction("com.Dalrevex.Notify");
            intent1.putExtra("bean", messagePushBean);
            intent1.setPackage(context.getPackageName());
            context.sendBroadcast(intent1);
        }else if(uPushMessageBean.method == 2)//心跳
        {
            Intent intent1 = new Intent();
            // Heartbeats carry no payload onward; the action alone tells listeners that the push
            // channel is alive.
            intent1.setAction("com.union.HeartBeatReceive");
            intent1.setPackage(context.getPackageName());
            context.sendBroadcast(intent1);
        }else if(uPushMessageBean.method == 3){
        }else if(uPushMessageBean.method == 4)
        {

        }else if(uPushMessageBean.method == 5)
        {
            XLog.tag("UPushReceiver").d("同账号登录");
            Intent intent1 = new Intent();
            // A login on the same account elsewhere is turned into an ExitAccount broadcast, and
            // the listeners perform the sign-out.
            intent1.setAction("com.union.ExitAccount");
            intent1.setPackage(context.getPackageName());
            context.sendBroadcast(intent1);
        }else if(uPushMessageBean.method == 6)
        {
            Intent intent1 = new Intent();
            // Method 6 only announces that binding succeeded; its content is not read.
            intent1.setAction("com.union.BindSuccess");
            intent1.setPackage(context.getPackageName());
            context.sendBroadcast(intent1);
        }else if(uPushMessageBean.method == 7){

            // Method 7 is only written to the Android log, and nothing else reacts to it.
            Log.e("method",uPushMessageBean.content);
        }
    }
}
