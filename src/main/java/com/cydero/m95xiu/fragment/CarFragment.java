/*
 * Runs a car shop screen with a list of category titles beside a grid of the cars in the selected
 * category. Picking a title marks it selected and calls loadCarsByTitle, which filters
 * CarManager's cars on a pool thread and swaps them into carList on the UI thread. Each grid cell
 * has a preview button and a buy button. The preview button plays an animation through a
 * CarAnimQueue that is created lazily and released in onPause and onDestroy. The buy button opens
 * a BuyCarDialog, whose success callback adds the car id to the adapter's owned set so that cell
 * switches to its renew state. initTitleList runs at the end of initCarGrid because the first
 * title load writes into carList and carAdapter.
 */
package com.cydero.m95xiu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.BuyCarDialog;
import com.cydero.m95xiu.bean.TitleBean;
import com.cydero.m95xiu.callback.ResponseCallback;
import com.cydero.m95xiu.db.bean.CarBean;
import com.cydero.m95xiu.live.gift2.CarManager;
import com.cydero.m95xiu.live.anim.CarAnimQueue;
import com.cydero.m95xiu.live.level.LevelConfig;
import com.cydero.m95xiu.live.model.CountedText;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppConfig;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CarFragment extends BaseFragment {

	private CarAdapter carAdapter;
	private ListView titleListView;
	private TitleAdapter titleAdapter;
	private GridView carGrid;
	private BuyCarDialog buyDialog;
	private List<CarBean> carList;
	private List<TitleBean> titleList;
	private CarAnimQueue previewHelper;
	private int currentTitleId;

	public static CarFragment newInstance(String type) {
		CarFragment fragment = new CarFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = "车市";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated with a null parent, so layout_ attributes on the XML root are not
		// resolved against the container.
		rootView = LayoutInflater.from(activity).inflate(R.layout.f_mall_car,
				null);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Runs before super because rootView was already assigned in onCreateView.
		initCarGrid();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onPause() {
		// The queue is released and dropped on every pause, so the next preview tap builds a fresh
		// one.
		if (previewHelper != null) {
			previewHelper.release();
		}
		previewHelper = null;
		super.onPause();
	}

	private void initCarGrid() {
		carGrid = (GridView) rootView.findViewById(R.id.gv_car);
		carList = new ArrayList<>();

		carAdapter = new CarAdapter(activity, carList);
		carAdapter.setPreviewListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getView stores the cell's CarBean as the preview button's tag.
				CarBean bean = (CarBean) v.getTag();
				if (bean == null) {
					AppLog.info("car_preview", "---tag为null");
					return;
				}
				// While CarManager reports a download in progress, previews are refused with a
				// toast.
				if (!CarManager.downloading) {
					if (previewHelper == null) {
						previewHelper = new CarAnimQueue(activity,
								R.id.fl_preview_animate, "座驾", null);
					}
					String userName;
					// The animation item carries the display name as its text and the car id as
					// its count. The name is the user's nickname when logged in, otherwise a fixed
					// placeholder.
					CountedText text = new CountedText();
					if (AppPreferences.getInstance().isLogin()) {
						userName = AppPreferences.getInstance().getUser().getuNickName();
						text.setText(userName);
					} else {
						userName = "用户昵称";
						text.setText(userName);
					}
					text.setCount(bean.getCarId());
					previewHelper.playItem(text);
				} else {
					AndroidUtils.showToast(activity, "正在下载座驾动画相关素材");
				}
			}
		});
		carGrid.setAdapter(carAdapter);

		initTitleList();
	}

	private void initTitleList() {
		titleListView = (ListView) rootView.findViewById(R.id.lv_title);
		titleList = new ArrayList<>();
		// addAll copies references, so the selection flags set below change the TitleBean objects
		// that CarManager holds.
		titleList.addAll(CarManager.getInstance().getTitles());
		for (int i = 0; i < titleList.size(); i++) {
			titleList.get(i).setSelect(false);
		}
		// The first title is selected and loaded. With no titles, nothing is selected, no load
		// starts and the grid stays empty.
		if (titleList.size() > 0) {
			for (int i = 0; i < titleList.size(); i++) {
				titleList.get(i).setSelect(false);
			}
			titleList.get(0).setSelect(true);
			loadCarsByTitle(titleList.get(0).getTitleId());
		}
		titleAdapter = new TitleAdapter();
		titleListView.setAdapter(titleAdapter);

		titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the tapped title stays selected. The list is redrawn, that title's cars are
				// reloaded and the grid scrolls back to the top.
				for (int i = 0; i < titleList.size(); i++) {
					titleList.get(i).setSelect(false);
				}
				titleList.get(position).setSelect(true);
				titleAdapter.notifyDataSetChanged();
				loadCarsByTitle(titleList.get(position).getTitleId());
				carGrid.setSelection(0);
			}
		});
	}

	private void loadCarsByTitle(final int titleId) {
		// Cars are collected on a pool thread into a local list. The shared list is replaced and
		// notified on the UI thread, only if this title is still the latest one requested.
		currentTitleId = titleId;
		AndroidUtils.cachedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				// Ids are walked in getCarIds order and looked up in getCarMap. Ids missing from
				// the map are skipped, and only cars whose category id equals titleId are kept.
				// For example, ids [a, b, c], where the map holds a in category 1 and c in
				// category 2, give [a] for title 1.
				List<?> ids = CarManager.getInstance().getCarIds();
				final List<CarBean> loaded = new ArrayList<>();
				for (int i = 0; i < ids.size(); i++) {
					CarBean carBean = (CarBean) CarManager.getInstance().getCarMap()
							.get(ids.get(i));
					if (carBean != null) {
						if (carBean.getCategoryId() == titleId) {
							loaded.add(carBean);
						}
					}
				}

				if (carList != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// For example, if title 1 is tapped and then title 2, a late result
							// for title 1 finds currentTitleId equal to 2 and is dropped.
							if (titleId != currentTitleId) {
								return;
							}
							carList.clear();
							carList.addAll(loaded);
							carAdapter.notifyDataSetChanged();
						}
					});

				}
			}
		});

	}

	@Override
	public void onDestroy() {
		// onPause normally clears previewHelper first, so this release only acts on a queue
		// created after the last pause.
		super.onDestroy();
		if (previewHelper != null) {
			previewHelper.release();
		}
	}

	/**
	 * Renders the shared titleList. A new row view is inflated on every call, and convertView is
	 * not reused.
	 */
	private class TitleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return titleList.size();
		}

		@Override
		public Object getItem(int position) {
			return titleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(activity).inflate(
					R.layout.shop_car_title, null);
			final TitleBean item = titleList.get(position);
			if (item != null) {
				TextView title = (TextView) view.findViewById(R.id.tv_title);
				// Title names are broken into lines of two characters each.
				title.setText(wrapText(item.getTitleName(), 2));
				title.setSelected(item.isSelect());

				ImageView right = (ImageView) view.findViewById(R.id.iv_right);
				// The arrow image is shown only on the selected row; INVISIBLE keeps its space so
				// rows stay aligned.
				if (item.isSelect()) {
					right.setVisibility(View.VISIBLE);
				} else {
					right.setVisibility(View.INVISIBLE);
				}
			}
			return view;
		}
	}

	/**
	 * Splits the string into chunks of flat characters joined by newlines, with no newline after
	 * the last chunk. For example, "ABCDE" with flat 2 gives "AB\nCD\nE", and "ABCD" gives
	 * "AB\nCD". The loop bound uses the trimmed length, while substrings are cut from the
	 * untrimmed string.
	 */
	public String wrapText(String str, int flat) {
		String result = "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.trim().length(); i = i + flat) {
			if ((i + flat) < str.trim().length()) {
				sb.append(str.substring(i, i + flat)).append("\n");
			} else {
				sb.append(str.substring(i, str.trim().length()));
			}
		}
		result = sb.toString();
		return result;
	}

	/**
	 * Holds the views of one grid cell and is stored as that cell's tag so recycled cells skip
	 * findViewById.
	 */
	public class CarViewHolder {
		public ImageView carIcon;
		public TextView carTitle;
		public TextView buyButton;
		public TextView priceText;
		public TextView previewButton;
	}

	/**
	 * Adapter for the car grid. It also serves as the buy buttons' click listener and as the
	 * purchase dialog's result callback.
	 */
	public class CarAdapter extends BaseAdapter implements View.OnClickListener,
			ResponseCallback {

		private Context context;
		private List<CarBean> cars;
		/**
		 * A single holder field is reassigned on every getView call and points at the cell
		 * currently being bound.
		 */
		private CarViewHolder holder;
		private View.OnClickListener previewClickListener;

		public void setPreviewListener(View.OnClickListener listener) {
			this.previewClickListener = listener;
		}

		/**
		 * Car ids the logged-in user owns, as strings, used to show the renew state.
		 */
		private Set<String> ownedCarIds;

		public CarAdapter(Context context, List<CarBean> cars) {
			this.context = context;
			this.cars = cars;
			ownedCarIds = new HashSet<String>();
			if (AppPreferences.getInstance().isLogin()) {
				// The user's cars arrive as a comma-separated string, and empty pieces are
				// skipped; for example, "3,,7" gives {"3", "7"}. A logged-out user starts with an
				// empty set.
				String all = AppPreferences.getInstance().getUser()
						.getuAllCars();
				if (!TextUtils.isEmpty(all)) {
					String str[] = all.split(",");
					try {
						for (String string : str) {
							if (!TextUtils.isEmpty(string)) {
								ownedCarIds.add(string);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}

		/**
		 * Each call removes every car with status 2 from the backing list before counting. That
		 * list is the fragment's carList itself, so the removal changes the shared data.
		 */
		@Override
		public int getCount() {
			List<CarBean> list = new ArrayList<CarBean>();
			for (int i = 0; i < cars.size(); i++) {
				if (cars.get(i).getCarStatus() == 2) {
					list.add(cars.get(i));
				}
			}
			cars.removeAll(list);
			return cars.size();
		}

		@Override
		public Object getItem(int position) {
			return cars.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.mall_car_item, null);
				holder = new CarViewHolder();
				holder.carIcon = (ImageView) convertView
						.findViewById(R.id.iv_car);
				holder.carTitle = (TextView) convertView
						.findViewById(R.id.tv_car_title);
				holder.priceText = (TextView) convertView
						.findViewById(R.id.tv_car_price);
				holder.buyButton = (TextView) convertView
						.findViewById(R.id.tv_buy_car);
				holder.previewButton = (TextView) convertView
						.findViewById(R.id.tv_preview);
				convertView.setTag(holder);
			} else {
				holder = (CarViewHolder) convertView.getTag();
			}

			final CarBean item = cars.get(position);
			if (item != null) {

				// Both buttons carry the CarBean as their tag, which the click handlers read back.
				holder.previewButton.setTag(item);
				holder.previewButton.setOnClickListener(previewClickListener);
				ImageLoader.loadImage(CarFragment.this, item.getCarThumbUrl(), holder.carIcon, R.drawable.car_default);
				holder.carTitle.setText(item.getCarTitle());
				holder.buyButton.setTag(item);
				holder.buyButton.setOnClickListener(this);
				// 设置buyButton的内边距
				holder.buyButton.setPadding(AppConfig.buttonPaddingH, AppConfig.buttonPaddingV,
						AppConfig.buttonPaddingH, AppConfig.buttonPaddingV);

				// Buying is offered only when the car is purchasable and the user's wealth level
				// is at least the car's level limit.
				if (item.isCanBuy() && AppPreferences.getInstance().getUser().getuWealthLev() >= item.getLevelLimit()) {
					holder.buyButton.setVisibility(View.VISIBLE);
					holder.priceText.setText((item.getCarPrice()) + "秀币/月");
					//如果该座驾已经被购买过，设置可以续费
					if (AppPreferences.getInstance().isLogin()
							&& ownedCarIds != null
							&& ownedCarIds.size() > 0
							&& ownedCarIds.contains("" + item.getCarId())) {
						holder.buyButton.setText("续费");
						holder.buyButton
								.setBackgroundResource(R.drawable.main_color_btn_selector);
						holder.buyButton.setTextColor(context.getResources()
								.getColor(com.cj.xinhai.show.pay.R.color.white));
					} else {
						holder.buyButton
								.setBackgroundResource(R.drawable.bg_main_color_empty);
						ColorStateList colorStateList = CarFragment.this.activity.getResources()
								.getColorStateList(
										R.drawable.tv_text_color_from_main_color_to_alpha50_selector);
						// 设置colorStateList对象
						holder.buyButton.setTextColor(colorStateList);
						holder.buyButton.setText("购买");
					}
				} else {
					//判断价格字段不为“”时显示价格（其中包含非卖品座驾文字提示信息）
					if (!item.isCanBuy()) {
						String price = item.getCarPrice();
						if(price != null && !price.equals("")) {
							holder.priceText.setText(price);
						}else {
							holder.priceText.setText("不可购买");
						}

					}else {
						// Purchasable cars above the user's level show the required wealth degree
						// when the limit is in 0 to 27 and LevelConfig gives a degree. Otherwise
						// they show the unavailable label.
						if (item.getLevelLimit()>= 0
								&& item.getLevelLimit()<= 27) {
							String degree = LevelConfig
									.getWealthLevel(item.getLevelLimit())
									.degreeString;
							if (degree != null) {

								StringBuilder sb = new StringBuilder();
								sb.append("等级" + ">=" + degree + "购买");
								holder.priceText.setText(sb);
							} else {
								holder.priceText.setText("不可购买");
							}
						}else {
							holder.priceText.setText("不可购买");
						}
					}
					// The buy button is hidden in every branch that does not offer a purchase.
					holder.buyButton.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// A tap does nothing until LiveUtil confirms a login.
			if (LiveUtil.checkLoggedIn(getActivity())) {
				CarBean bean = (CarBean) v.getTag();
				if (bean == null) {
					return;
				}

				if (bean.isCanBuy()) {
					// Each tap builds a new dialog, and the adapter registers itself to receive
					// the purchase result.
					buyDialog = new BuyCarDialog(context);
					buyDialog.bindCar(bean);
					buyDialog.setBuyListener(this);
					buyDialog.show();
				} else {
					AndroidUtils.showToast(context, "非卖品座驾不能购买");
				}
			}
		}

		@Override
		public void onResponse(boolean refresh, String title, Object obj) {
			// On success, obj is the bought car's id as a String. Adding it and redrawing turns
			// that cell's button into renew, and the host activity's result is set to RESULT_OK.
			if (refresh) {
				String carId = (String) obj;
				ownedCarIds.add(carId); // 购买或续费成功后将该座驾放入本地缓存用于续费判断
				notifyDataSetChanged();
				CarFragment.this.activity.setResult(Activity.RESULT_OK);
			}
		}
	}
}
