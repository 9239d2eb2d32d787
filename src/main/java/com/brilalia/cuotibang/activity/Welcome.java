/*
 * Splash screen that decides where the app goes on launch. A 2500 ms alpha animation that keeps
 * full opacity works as a timer, and guest info creation starts when that animation starts.
 * EnterHome waits for both to finish, so whichever finishes last moves on. On the first launch for
 * the current package version, a four-page guide pager is shown, and the button on its last page
 * records the guide as seen. Otherwise the screen goes straight to doback, which opens either the
 * home screen or the base-database update screen. Resume and pause forward to the push and
 * analytics services.
 */
package com.brilalia.cuotibang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.brilalia.cuotibang.R;
import com.brilalia.cuotibang.util.CreatGuestorUtils;
import com.brilalia.cuotibang.util.SpocketHelper;
import com.brilalia.cuotibang.util.Sys;
import com.brilalia.cuotibang.util.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class Welcome extends InstrumentedActivity {
	/**
	 * Stays true until the guide's button stores false under the package-version key, so each new
	 * package version shows the guide once.
	 */
	private boolean first;
	private SharedPreferences sp;
	/**
	 * Public and static, so code outside this activity can tell the splash has run in this
	 * process; nothing here sets it back to false.
	 */
	public static boolean started = false;
	public UserInfo userInfo;
	private ViewPager viewpage;
	private LinearLayout iv_logo;
	private ArrayList<View> viewlist;
	Button in;
	RelativeLayout rl_load;
	/**
	 * Together with isUserInfoCreatedEnd, this gates EnterHome; both must be true before the
	 * screen moves on.
	 */
	private boolean isAnimEnd = false;
	private boolean isUserInfoCreatedEnd = false;
	ImageView riv_loading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		started = true;
		sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		userInfo = UserInfo.getUserInfo(this);
		iv_logo = (LinearLayout) this.findViewById(R.id.load_iv);
		// Going from 1.0 to 1.0 changes nothing visible; only the duration and the listener
		// callbacks matter.
		AlphaAnimation alphaAnimation = new AlphaAnimation((float) 1.0,
				(float) 1.0);
		// The default of true means a package version with no stored key counts as a first launch.
		first = sp.getBoolean(SpocketHelper.getPackageVersion(this), true);

		iv_logo.setBackgroundResource(R.drawable.spalsh_bg);
		alphaAnimation.setDuration(2500);
		iv_logo.setAnimation(alphaAnimation);
		rl_load = (RelativeLayout) this.findViewById(R.id.rl_load);
		// The guide container stays hidden until showloading decides to show it.
		rl_load.setVisibility(View.GONE);
	
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
					// Starting the guest info request here lets it run in parallel with the 2500
					// ms wait.
					uploadGuestorInfo();
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					isAnimEnd = true;
					EnterHome();
				}
			});


	}

	private void EnterHome() {
		// Both callbacks call this, and each sets its own flag first, so only the later of the two
		// gets past this check.
		if(isAnimEnd && isUserInfoCreatedEnd)
		{
			if (first) {
				rl_load.setVisibility(View.VISIBLE);
				showloading();
			} else {
				doback();
			}
		}

	}

	private void uploadGuestorInfo() {
		new CreatGuestorUtils(this) {
			@Override
			public void creaedInfoOk(boolean createdOk) {
				// The flag is set whatever createdOk says, so a failed creation still leads on to
				// the next screen.
				isUserInfoCreatedEnd=true;
				EnterHome();
			}
		}.createdGuestorInfo();
	}


	public void onStart() {
		super.onStart();

	}

	private void showloading() {
		riv_loading = (ImageView) this.findViewById(R.id.riv_loading);
		iv_logo.setVisibility(View.GONE);
		viewpage = (ViewPager) this.findViewById(R.id.viewpager);
		viewlist = new ArrayList<View>();
		LayoutInflater mli = LayoutInflater.from(this);
		View vi0 = mli.inflate(R.layout.loading0, null);
		View vi1 = mli.inflate(R.layout.loading1, null);
		View vi2 = mli.inflate(R.layout.loading2, null);
		View vi4 = mli.inflate(R.layout.loading4, null);
		in = (Button) vi4.findViewById(R.id.btn_welcome_in);
		viewlist.add(vi0);
		viewlist.add(vi1);
		viewlist.add(vi2);
		// vi4 is added last, so its index 3 is the last page that anim checks for.
		viewlist.add(vi4);

		final PagerAdapter pageada = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return viewlist.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(viewlist.get(position));
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return null;
			}

			@Override
			public Object instantiateItem(View container, final int position) {
				((ViewPager) container).addView(viewlist.get(position));
				// The click listener is attached only when the last page is instantiated, because
				// the button lives in that page's view.
				if (position == viewlist.size() - 1) {
					in.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							SharedPreferences.Editor edit = sp.edit();
							edit.putBoolean(SpocketHelper.getPackageVersion(Welcome.this), false);
							// commit writes synchronously, so the flag is stored before doback
							// leaves this activity.
							edit.commit();
							doback();
						}
					});
				}

				return viewlist.get(position);
			}
		};
		viewpage.setAdapter(pageada);
		viewpage.setOnPageChangeListener(new mListener());
	}

	class mListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			anim(arg0);
		}
	}

	/**
	 * Index of the previously selected page, starting at 0 to match the pager's initial page.
	 */
	int forep = 0;

	private void anim(int position) {
		// Moving forward onto page 3 hides the indicator strip instead of sliding it.
		if (position > forep && position == 3) {
			rl_load.setVisibility(View.GONE);
		} else if (forep == 3) {
			rl_load.setVisibility(View.VISIBLE);
		} else {
			int one = Sys.Dp2Px(this, 32);
			int fromXDelta;
			int toXDelta;
			// Each change is treated as one step from forep. For example, going from 1 to 2 slides
			// from one to 2*one, where one is 32 dp in pixels.
			if (position > forep) {
				fromXDelta = forep * one;
				toXDelta = fromXDelta + one;
			} else {
				fromXDelta = forep * one;
				toXDelta = fromXDelta - one;
			}
			TranslateAnimation animation = new TranslateAnimation(fromXDelta,
					toXDelta, 0, 0);
			if (animation != null) {
				animation.setFillEnabled(true);
				// fillAfter keeps the indicator at its end offset, which matches forep*one, the
				// next animation's starting point.
				animation.setFillAfter(true);
				animation.setDuration(300l);
				riv_loading.startAnimation(animation);
			}
		}
		forep = position;
	}

	private void doback() {
		// The key joins a fixed prefix with the package version, so each version keeps its own
		// flag.
		Boolean isBaseDbUpdated = sp.getBoolean("updataBaseDB"+SpocketHelper.getPackageVersion(this), false);
		Intent intent;
		if (isBaseDbUpdated) {
			 intent = new Intent(Welcome.this,
					Home2Activity.class);
			startActivity(intent);
			finish();
		} else {
			 intent = new Intent(Welcome.this,
					UpdataVersions.class);
			startActivity(intent);
		}
		finish();
	}

	public void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("Welcome");
		MobclickAgent.onResume(this);
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
		StatService.onPause(this);
		MobclickAgent.onPageEnd("Welcome");
	}

}
