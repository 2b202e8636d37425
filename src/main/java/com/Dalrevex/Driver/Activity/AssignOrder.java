/*
 * Shows an order assigned to this driver and lets them accept or reject it within ten seconds; if
 * the driver does neither, the order is accepted automatically when the countdown ends. onCreate
 * decodes the order from the intent, fills in the labels, and draws the driver and the pickup
 * point on an AMap map. It also starts a driving-route search, plays an alert and starts the
 * timer. Network callbacks become handler messages: 200 for a body and 500 for a failure.
 * MyHandler then runs the rob result, the repeated assignment check (104) and the success step
 * (101). Both the assignment check and a delete-order broadcast use one rule to decide whether
 * this driver got the order.
 */
package com.Dalrevex.Driver.Activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DeleteOrderBean;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.LocationBean;
import com.Dalrevex.Driver.Bean.OrderBean;
import com.Dalrevex.Driver.Bean.SystemConfigBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.AMap.DrivingRouteOverlay;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.alibaba.fastjson2.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elvishew.xlog.XLog;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import okhttp3.Call;
import okhttp3.Response;

public class AssignOrder extends OrderActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener {
	public MapView AssignOrder_Map;
	public AMap aMap;
	private UiSettings mUiSettings;
	public DriverAPP app;
	public SystemConfigBean config;
	private TextView AssignOrder_Distance, AssignOrder_StartLoc, AssignOrder_Rank, AssignOrder_Time,AssignOrder_OrderSum;
	private TextView AssignOrder_Reject;
	private LinearLayout AssignOrder_Accept;
	private RelativeLayout AssignOrder_BG;
	private MyLocationStyle myLocationStyle;
	private RouteSearch mRouteSearch;
	private LatLng mStartPoint, mEndPoint;
	/**
	 * Created along with the activity, so it is bound to the looper of the thread that builds the
	 * activity. Messages posted from network callbacks are handled there, alongside the UI code.
	 */
	public MyHandler handler = new MyHandler();
	/**
	 * Decoded in onCreate. The result check and the delete broadcast write virtualphone, subsid
	 * and poolkey into it before it is handed to OrderDetail.
	 */
	private OrderBean Order = null;
	/**
	 * Guards message 101, which both the poll and the delete broadcast can send. Only the first
	 * one starts OrderDetail and bumps the counters.
	 */
	private boolean RobSuccess = false;
	public DriverStateBean StateBean;
	public DeleteReceiver deletereceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assignorder);
		// This pauses whatever listens for ThreadStop while the assignment is shown. Reject, a
		// failed request or an order taken by another driver resumes it, and acceptance sends
		// Finish instead.
		Intent ThreadIntent = new Intent();
		ThreadIntent.setAction("com.union.ThreadStop");
		sendBroadcast(ThreadIntent);
		app = DriverAPP.getInstance();
		AssignOrder_Map = findViewById(R.id.AssignOrder_Map);
		AssignOrder_BG = findViewById(R.id.AssignOrder_BG);
		AssignOrder_Distance = findViewById(R.id.AssignOrder_Distance);
		AssignOrder_StartLoc = findViewById(R.id.AssignOrder_StartLoc);
		AssignOrder_Rank = findViewById(R.id.AssignOrder_Rank);
		AssignOrder_OrderSum=findViewById(R.id.AssignOrder_OrderSum);
		AssignOrder_Reject = findViewById(R.id.AssignOrder_Reject);
		AssignOrder_Reject.setOnClickListener(this);
		AssignOrder_Time = findViewById(R.id.AssignOrder_Time);
		AssignOrder_Accept = findViewById(R.id.AssignOrder_Accept);
		AssignOrder_Accept.setOnClickListener(this);
		config=app.GetSystemConfig();
		AssignOrder_Map.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = AssignOrder_Map.getMap();
		}
		fullScreen(this);
		getWindow();
		if ((getResources().getConfiguration().uiMode
				& Configuration.UI_MODE_NIGHT_MASK)
				!= Configuration.UI_MODE_NIGHT_NO) {
			aMap.setMapType(AMap.MAP_TYPE_NIGHT);
		}
		mUiSettings = aMap.getUiSettings();
		mUiSettings.setZoomControlsEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		mUiSettings.setTiltGesturesEnabled(false);
		LocationBean LocationBean = app.GetLocation();
		Order = JSONObject.parseObject(getIntent().getStringExtra("OrderBean"), OrderBean.class);
		XLog.tag("AssignOrder").d("弹出指派订单:" + Order.serial);
		String Rank_Txt;
		// Ranks 0 to 3 each get their own tier, 4 and 5 share the top tier, and any other value
		// shows no tier. With rank 2 and sendcount 3 the label reads 黄金会员 已推送3次, while rank 7 with
		// sendcount 0 leaves only a space.
		switch (Order.rank) {
			case 0:
				Rank_Txt = "青铜会员";
				break;
			case 1:
				Rank_Txt = "白银会员";
				break;
			case 2:
				Rank_Txt = "黄金会员";
				break;
			case 3:
				Rank_Txt = "钻石会员";
				break;
			case 4:
			case 5:
				Rank_Txt = "至尊会员";
				break;
			default:
				Rank_Txt = "";
				break;
		}
		String push_txt = Order.sendcount > 0 ? "已推送" + Order.sendcount + "次" : "";
		AssignOrder_Rank.setText(Rank_Txt+" "+push_txt);
		// Shows sum/bad, for example 12/3. When bad is above zero, everything after the slash is
		// colored red, which here is the 3.
		String text = Order.sum + "/" + Order.bad;
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		if (Order.bad > 0)
			builder.setSpan(new ForegroundColorSpan(Color.RED), text.indexOf("/") + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AssignOrder_OrderSum.setText(builder);
		AssignOrder_StartLoc.setText(Order.from);
		// The driver's current fix is the start and the order's coordinates are the end. Both feed
		// the camera bounds (150 px padding), the straight-line distance, the markers and the
		// route search.
		mStartPoint = new LatLng(LocationBean.getLatitude(), LocationBean.getLongitude());
		mEndPoint = new LatLng(Order.lat, Order.lng);
		LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
		boundsBuilder.include(mStartPoint);
		boundsBuilder.include(mEndPoint);
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 150));
		// This straight-line figure is an interim label. A successful driving-route search
		// replaces it with road distance and time.
		String Distance = convertMeters(calculateDistance(new LatLng(LocationBean.getLatitude(), LocationBean.getLongitude()), new LatLng(Order.lat, Order.lng)));
		AssignOrder_Distance.setText("距您直线距离:" + Distance);
		aMap.addMarker(new MarkerOptions().position(mEndPoint).icon(BitmapDescriptorFactory
				.fromResource(R.mipmap.picon)).anchor(0.5f, 0.5f)
				.draggable(true));
		// A direct line is drawn at once so the map shows the pair while the search runs. The
		// route overlay is later added on top, and this line is not removed.
		aMap.addPolyline((new PolylineOptions())
				.add(mStartPoint, mEndPoint)
				.color(Color.parseColor("#80d8ff")));
		// The search answers asynchronously in onDriveRouteSearched. If creating it throws, the
		// screen keeps the straight line and the straight-line distance.
		try {
			mRouteSearch = new RouteSearch(this);
			mRouteSearch.setRouteSearchListener(this);
			mRouteSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(new RouteSearch.FromAndTo(
					new LatLonPoint(mStartPoint.latitude, mStartPoint.longitude), new LatLonPoint(mEndPoint.latitude, mEndPoint.longitude)),
					RouteSearch.DRIVING_SINGLE_DEFAULT, null, null, ""));
		} catch (AMapException e) {
			e.printStackTrace();
		}
		// The driver marker is rendered from a layout. The background loads first, then the
		// 100x100 head image, and only after that is the view turned into an icon, so the icon
		// holds both images and the vehicle number minus its first two characters. zIndex -1 draws
		// it beneath other markers.
		try {
			@SuppressLint("InflateParams") final View view = getLayoutInflater().inflate(R.layout.item_marker_view, null);
			final ImageView Marker_img = view.findViewById(R.id.marker_img);
			final ImageView marker_imgbg = view.findViewById(R.id.marker_imgbg);
			final TextView textView = view.findViewById(R.id.Marker_Txt);
			Glide.with(this).load(R.mipmap.marker_bg).into(new SimpleTarget<Drawable>() {
				@Override
				public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
					marker_imgbg.setImageDrawable(resource);
					Glide.with(AssignOrder.this).load(R.mipmap.marker_head).override(100, 100).into(new SimpleTarget<Drawable>() {
						@Override
						public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
							Marker_img.setImageDrawable(resource);
							Marker_img.setAlpha(1.0f);
							textView.setText(app.GetDriverState().vehicleno.substring(2));
							Marker marker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromView(view)));
							marker.setPosition(mStartPoint);
							marker.setZIndex(-1);
						}
					});
				}
			});
		} catch (Exception ex) {

		}
		// StateBean.phone identifies this driver when a result or a delete broadcast names who
		// took the order.
		StateBean = app.GetDriverState();
		deletereceiver = new DeleteReceiver();//注册删单广播接收器
		IntentFilter ReceiverFilter = new IntentFilter();
		ReceiverFilter.addAction("com.union.DeleteOrder");
		// From API 33 the receiver must declare its export state; RECEIVER_NOT_EXPORTED limits it
		// to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(deletereceiver, ReceiverFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(deletereceiver, ReceiverFilter);
		}
		// The alert plays once. When it ends, the player is released and the spoken prompt
		// follows; reject and accept both stop that speech.
		mediaplayer = MediaPlayer.create(this, R.raw.assign);
		mediaplayer.setOnCompletionListener(mp -> {
			mp.release();
			APP.TTSPlay("指派订单，订单位于" + Order.from + "，倒计时结束后将自动接单");
		});
		mediaplayer.start();
		// Starts the ten-second countdown whose end accepts the order just as tapping Accept
		// would.
		timer.start();
	}
	MediaPlayer mediaplayer;

	/**
	 * Sends the rob request with the driver's current location. Its answer comes back through
	 * onResponse or onFailure and is handled in MyHandler's order/robv2 branch or the 500 branch.
	 */
	private void RobOrder() {
		XLog.tag("AssignOrder").d("接单:" + Order.serial);
		// The gap between Order.timeout and Order.time, minus 1000, in whole thousands truncated
		// toward zero. A gap of 31000 gives 30, which is then divided by config.jifen for the
		// request.
		int timeout = (int) ((Order.timeout-Order.time-1000L)/1000);
		LocationBean LocationBean = app.GetLocation();
		HttpFactory.RobOrder(Order.serial,LocationBean.getLongitude(),LocationBean.getLatitude(),timeout/config.jifen,0,Order.sum,LocationBean.getPOI(),LocationBean.getAOI(),LocationBean.getDistrict(),LocationBean.getAdcode(),1L,this);
	}

	/**
	 * Takes map points and passes longitude before latitude, matching the four-argument overload.
	 */
	public static int calculateDistance(final LatLng start, final LatLng end) {
		return calculateDistance(start.longitude, start.latitude, end.longitude, end.latitude);
	}

	// Great-circle distance in meters from the chord length between two points on the unit sphere
	public static int calculateDistance(double startLng, double startLat, double endLng, double endLat) {
		// Degrees are converted to radians by multiplying by pi/180.
		double lng1 = startLng * 0.017453292519943295;
		double lat1 = startLat * 0.017453292519943295;
		double lng2 = endLng * 0.017453292519943295;
		double lat2 = endLat * 0.017453292519943295;
		double sinLng1 = Math.sin(lng1);
		double sinLat1 = Math.sin(lat1);
		double cosLng1 = Math.cos(lng1);
		double cosLat1 = Math.cos(lat1);
		double sinLng2 = Math.sin(lng2);
		double sinLat2 = Math.sin(lat2);
		double cosLng2 = Math.cos(lng2);
		double cosLat2 = Math.cos(lat2);
		// Each point becomes a unit vector (cos lat cos lng, cos lat sin lng, sin lat). The delta
		// between them therefore has the length of the straight chord through the sphere.
		double[] delta = new double[]{cosLng1 * cosLat1 - cosLng2 * cosLat2, cosLat1 * sinLng1 - cosLat2 * sinLng2, sinLat1 - sinLat2};
		double dx = delta[0];
		double dy = delta[1];
		double dz = delta[2];
		// asin(chord/2) is half the central angle, and the constant turns that into meters along
		// the surface. The cast truncates, and two identical points give 0.
		return (int) (Math.asin(Math.sqrt(dx * dx + dy * dy + dz * dz) / 2.0D) * 1.27420015798544E7D);
	}

	/**
	 * Only driving routes are requested, so the bus, ride and walk callbacks stay empty.
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		// Distance and duration are summed from the steps of the first path.
		if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getPaths() != null) {
				if (result.getPaths().size() > 0) {
					final DrivePath drivePath = result.getPaths().get(0);
					if (drivePath != null) {
						double dis = 0;
						double dur = 0;
						for (DriveStep step : drivePath.getSteps()) {
							dis += step.getDistance();
							dur += step.getDuration();
						}
						// Step durations are in seconds and are summed before conversion, so
						// fractions are cut only once, by the int cast.
						String des = "距您:" + convertMeters(dis) + " 用时:" + convertSecondsToHoursAndMinutes((int) dur);
						AssignOrder_Distance.setText(des);
						DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
								this, aMap, drivePath, result.getStartPos(),
								result.getTargetPos(), null);
						drivingRouteOverlay.setRouteWidth(90);
						drivingRouteOverlay.setNodeIconVisibility(false);
						drivingRouteOverlay.setIsColorfulline(true);
						drivingRouteOverlay.removeFromMap();
						drivingRouteOverlay.addToMap();
						// Refits the camera to the route, replacing the bounds set in onCreate.
						drivingRouteOverlay.zoomToSpan();
					}
				}
			}
		}
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int errorCode) {
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
	}

	@Override
	protected void onPause() {
		// The MapView must receive the activity's lifecycle calls. onCreate, onPause, onResume,
		// onSaveInstanceState and onDestroy each forward to it.
		super.onPause();
		AssignOrder_Map.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		AssignOrder_Map.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in onCreate. Clearing the handler drops any pending 104
		// poll after the screen closes, and cancelling the timer stops its auto-accept.
		unregisterReceiver(deletereceiver);
		timer.cancel();
		AssignOrder_Map.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AssignOrder_Map.onResume();
	}

	/**
	 * Below 1000 the value is truncated to whole meters, so 999.9 gives 999米. Otherwise it is
	 * shown in kilometers rounded half-up to two places, so 1535 gives 1.54公里. A double divided by
	 * 1000 always has a finite decimal form, so divide without a scale does not throw.
	 */
	public String convertMeters(double meters) {
		final BigDecimal beg = new BigDecimal(meters);
		if (meters < 1000) {
			return (int) meters + "米";
		}
		return new BigDecimal(meters)
				.divide(new BigDecimal(1000))
				.setScale(2, RoundingMode.HALF_UP)
				.toString()
				+ "公里";
	}

	/**
	 * Produces whole hours and leftover minutes; leftover seconds are dropped. So 59 gives 0分 and
	 * 3725 gives 1时2分.
	 */
	public static String convertSecondsToHoursAndMinutes(int seconds) {
		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		String time;
		if (hours > 0) {
			time = String.format("%d时%d分", hours, minutes);
		} else {
			time = String.format("%d分", minutes);
		}
		return time;
	}

	@Override
	public void onClick(View v) {
		// Taps that isDoubleClick flags are ignored entirely.
		if (!ClickUtils.isDoubleClick()) {
			switch (v.getId()) {
				case R.id.AssignOrder_Reject://拒绝指派
					XLog.tag("AssignOrder").d("拒绝指派订单:" + Order.serial);
					// The timer is cancelled first so the countdown cannot accept the order after
					// a rejection. The screen closes without waiting for the reject request's
					// answer.
					timer.cancel();
					APP.TTSStop();
					HttpFactory.RejectAssignOrder(Order.serial, this);
					Intent ThreadIntent = new Intent();
					ThreadIntent.setAction("com.union.ThreadResume");
					sendBroadcast(ThreadIntent);
					finish();
					break;
				case R.id.AssignOrder_Accept://指派接单
					XLog.tag("AssignOrder").d("指派订单接单:" + Order.serial);
					// Accept is disabled and the timer cancelled so that a second rob request
					// cannot go out. The screen stays open until the handler reaches a result.
					AssignOrder_Accept.setEnabled(false);
					timer.cancel();
					APP.TTSStop();
					RobOrder();
					break;
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of Back is swallowed, and the platform performs the back action on
		// release. Back therefore cannot dismiss the assignment, while the press itself still
		// passes through.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onFailure(Call call, IOException e) {
		Message msg = new Message();
		msg.what = 500; //异常
		Bundle bundle = new Bundle();
		// The request tag names the endpoint. MyHandler uses it to tell the rob request from the
		// result check.
		bundle.putString("method", (String) call.request().tag());
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		if (response.isSuccessful()) {
			Message msg = new Message();
			msg.what = 200; //返回数据
			Bundle bundle = new Bundle();
			bundle.putString("method", (String) call.request().tag());
			// The body is read here, on the callback's thread, because it can be read only once.
			// The handler receives plain strings.
			bundle.putString("content", response.body().string());
			msg.setData(bundle);
			handler.sendMessage(msg);
		} else {
			// A non-success answer is closed unread and reported the same way as a network
			// failure.
			response.close();
			Message msg = new Message();
			msg.what = 500; //异常
			Bundle bundle = new Bundle();
			bundle.putString("method", (String) call.request().tag());
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Ten seconds with one-second ticks: onTick shows the whole seconds left, and onFinish accepts
	 * the order. The timer is built with the activity but started only at the end of onCreate.
	 */
	private CountDownTimer timer = new CountDownTimer(10000L, 1000) {
		public void onTick(long millisUntilFinished) {
			String Time_Txt =(millisUntilFinished / 1000) + "秒后自动接单";
			AssignOrder_Time.setText(Time_Txt);
		}

		public void onFinish() {
			AssignOrder_Accept.setEnabled(false);
			RobOrder();
			this.cancel();
		}
	};

	public class MyHandler extends Handler {
		public MyHandler() {
		}

		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 101://接单成功
					if (!RobSuccess) {
						RobSuccess = true;
						app.SetShowOrder(false);
						// Per-driver counters are stored under the phone followed by LoginState,
						// and each one goes up by one per accepted order.
						LocalSetting setting = new LocalSetting(AssignOrder.this, StateBean.phone + "LoginState");
						setting.PutInt("DayRobed", setting.GetInt("DayRobed") + 1);
						setting.PutInt("OrderSum", setting.GetInt("OrderSum") + 1);
						Intent intent = new Intent(AssignOrder.this, OrderDetail.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						intent.putExtra("mode",0);
						intent.putExtra("rob",1);
						// In the driver's region the order is marked as a return trip and its end
						// is chosen by return type. Types 0 and 1 use arealist, 2 uses endlist,
						// and 3 uses the queue's end when queued or township otherwise. Any other
						// type leaves end as received.
						if (app.isDriverRegion()) {
							Order.isreturn = 1;
							if (app.getReturntype() == 0) {
								Order.end = app.GetSystemConfig().arealist;
							} else if (app.getReturntype() == 1) {
								Order.end = app.GetSystemConfig().arealist;
							} else if (app.getReturntype() == 2) {
								Order.end = app.GetSystemConfig().endlist;
							} else if (app.getReturntype() == 3) {
								if(app.GetQueueState().getBooleanValue("queue")){
									Order.end=app.GetQueueState().getString("end");
								}else{
									Order.end = app.GetSystemConfig().township;
								}
							}
							app.AddReturnOrder(Order);
						}
						intent.putExtra("Bean", Order);
						// OrderDetail starts before the Finish broadcast and finish(). Finish
						// takes the place of the ThreadResume that the other exits send.
						startActivity(intent);
						HttpFactory.LogCat("RobOrder","RobSuccess","StartOrderDetail",AssignOrder.this);
						Intent JiekouIntent = new Intent();
						JiekouIntent.setAction("com.union.Finish");
						sendBroadcast(JiekouIntent);
						finish();
						return;
					}
					break;
				case 104://查询指派状态
					HttpFactory.GetAssignResult(Order.serial, AssignOrder.this);
					break;
				case 200:
					try {
						android.os.Bundle bundle = msg.getData();
						String method = bundle.getString("method");
						String content = bundle.getString("content");
						if ("order/robv2".equals(method)) {
							UnionResultBean resultBean = gson.fromJson(content, UnionResultBean.class);
							// A true result only means the claim was taken for checking. The
							// outcome is polled with message 104 after config.robresult
							// milliseconds.
							if (resultBean.result) {
								handler.sendEmptyMessageDelayed(104,config.robresult);
							} else {
								// A refused claim shows the server's message, resumes listening
								// and closes the screen.
								ShowToast("接单失败！" + resultBean.msg);
								sendBroadcast(new Intent("com.union.ThreadResume"));
								finish();
							}
						}else if("order/getAssignResult".equals(method)){
							DeleteOrderBean resultBean=gson.fromJson(content,DeleteOrderBean.class);
							if(resultBean.result){
								// Polling stops once the server answers for this serial. The order
								// is filled in and taken only when the answering phone is this
								// driver's; otherwise the screen closes and listening resumes.
								if(resultBean.serial.equals(Order.serial)){
									handler.removeMessages(104);
									if(resultBean.phone.equals(StateBean.phone)){
										Order.virtualphone=resultBean.virtualphone;
										Order.subsid=resultBean.subsid;
										Order.poolkey=resultBean.poolkey;
										handler.sendEmptyMessage(101);
									} else {
										sendBroadcast(new Intent("com.union.ThreadResume"));
										finish();
									}
								}
							}else{
								// When there is no answer yet, the check runs again after the same
								// delay. Polling therefore continues until a result names this
								// serial or the screen closes.
								handler.sendEmptyMessageDelayed(104,config.robresult);
							}
						}
					} catch (Exception e) {
						// A body that fails to parse is printed and otherwise ignored.
						e.printStackTrace();
					}
					break;
				case 500:
					if ("order/getAssignResult".equals(msg.getData().getString("method"))) {
						// A failed check is posted again, as when no result has come yet.
						handler.sendEmptyMessageDelayed(104, config.robresult);
						break;
					}
					// Any other failed request, including the rob request, closes the screen and
					// resumes listening.
					ShowToast("网络连接失败！");
					sendBroadcast(new Intent("com.union.ThreadResume"));
					finish();
					break;
			}
		}
	}

	/**
	 * Listens for order-removal broadcasts while the screen is open. It is registered in onCreate
	 * and unregistered in onDestroy.
	 */
	public class DeleteReceiver extends BroadcastReceiver {
		public DeleteReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.union.DeleteOrder".equals(intent.getAction())) {
				// The Delete extra carries a DeleteOrderBean as JSON. Only serial, phone,
				// virtualphone, subsid and poolkey are used from it.
				DeleteOrderBean Bean = gson.fromJson(intent.getStringExtra("Delete"), DeleteOrderBean.class);
				String serial = Bean.serial;
				String virtualphone = Bean.virtualphone;
				String subsid = Bean.subsid;
				String poolkey = Bean.poolkey;
				// This applies the same rule as the getAssignResult branch. A matching serial ends
				// polling, and only a matching phone triggers message 101; another phone closes the
				// screen.
				if (serial.equals(Order.serial)) {
					handler.removeMessages(104);
					if (Bean.phone.equals(StateBean.phone)) {
						Order.virtualphone = virtualphone;
						Order.subsid = subsid;
						Order.poolkey = poolkey;
						handler.sendEmptyMessage(101);
					} else {
						sendBroadcast(new Intent("com.union.ThreadResume"));
						finish();
					}
				}
			}
		}
	}
}
