/*
 * Hosts the steps of creating or editing a portfolio as fragments, switching between them by
 * hiding and showing fragments in one container. Through CallBackHander, the fragments read and
 * store a shared NewPortfolioDTO and PortFolioDetails held by this activity. The operation type is
 * read from the launching intent in onCreate, where the four step fragments are also created.
 */
package com.xs.portfolio.edit;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.Window;

import com.xs.portfolio.R;
import com.xs.portfolio.bean.NewPortfolioDTO;
import com.xs.portfolio.bean.PortFolioDetails;
import com.xs.portfolio.persistence.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PortilioEditActivity extends BaseActivity implements CallBackHander {

	public static final String OPERATE_TYPE_NEW = "type_new";
	public static final String OPERATE_TYPE_EDIT = "type_edit";
	public static final String OPERATE_TYPE_COPYEDIT = "type_copyedit";
	public static final String OPERATE_TYPE = "operate_type";

	StepFragment editPortfolioFragment;
	StepFragment addStockFragment;
	StepFragment cPFinshFragment;
	StepFragment selectThemeFragment;
	
	List<StepFragment> steps = new ArrayList<StepFragment>();
	
	
	
	
	NewPortfolioDTO mPortfolio;
	
	String operateType;
	
	StepFragment currentFragment;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Forwards the event only once a fragment is loaded, because currentFragment is null until
		// loadFragment runs.
		if (currentFragment != null) {
			// The event is forwarded first, then the default activity handling decides the return
			// value.
			currentFragment.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// Called after super.onCreate and before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		editPortfolioFragment = new EditPortfolioFragment(); 
		addStockFragment = new AddStockFragment();
		cPFinshFragment = new CPFinshFragment();
		selectThemeFragment = new SelectThemeFragment();
		operateType = getIntent().getStringExtra(OPERATE_TYPE);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		steps.clear();
		steps = null;
	}

	public void loadFragment(StepFragment to) {
		// Reloading the current fragment or passing null does nothing.
		if (currentFragment == to || to == null) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (!to.isAdded()) { // 先判断是否被add过
			if (currentFragment == null) {
				// The first fragment is added without hiding anything. Commits allow state loss,
				// so a switch made after the state is saved still happens but may not be restored.
				ft.add(R.id.frag_content, to).commitAllowingStateLoss();
			} else {
				ft.hide(currentFragment).add(R.id.frag_content, to).commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
			}
		} else {
			ft.hide(currentFragment).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
		}
		// Updated after the commit so that the next call hides this fragment.
		currentFragment = to;
	}

	@Override
	public NewPortfolioDTO getCachedPortFolio() {
		return mPortfolio;
	}

	@Override
	public void goToNextStep() {
		
	}

	@Override
	public void goToPreviousStep() {
		// Pops the back stack of the platform fragment manager, not the support manager used by
		// loadFragment.
		getFragmentManager().popBackStack();
	}
	
	PortFolioDetails mPortFolioDetails;

	@Override
	public void setCachedPortFolioDetails(PortFolioDetails portFolioDetails) {
		mPortFolioDetails = portFolioDetails;
	}

	@Override
	public void setCachedPortFolio(NewPortfolioDTO newPortfolio) {
		mPortfolio = newPortfolio;
	}

	@Override
	public PortFolioDetails getCachedPortFolioDetails() {
		return mPortFolioDetails;
	}
}
