package com.lenovo.service.service2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.service.ActivityChargePrice;
import com.lenovo.service.Backend;
import com.lenovo.service.R;
import com.lenovo.service.model.ModelChargePrice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 5: top-up prices. */
@RunWith(RobolectricTestRunner.class)
public class ChargePriceTest {
	private ActivityChargePrice a;
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		a = Robolectric.buildActivity(ActivityChargePrice.class).setup().get();
		grid = (GridView) a.findViewById(R.id.gv_charge_money);
		Ui.waitFor(() -> grid.getAdapter() != null);
	}

	private String price() {
		return ((TextView) a.findViewById(R.id.tv_charge_price)).getText().toString();
	}

	@Test
	public void priceGridComesFromTheBackendAndFollowsTheChoice() {
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("30", ((ModelChargePrice) grid.getAdapter().getItem(0)).getMoney());
		assertEquals("100", ((ModelChargePrice) grid.getAdapter().getItem(2)).getMoney());
		assertEquals("29.85", price());
		Ui.tapRow(grid, 2);
		assertEquals("99.50", price());
	}

	@Test
	public void chargeButtonOnlyChecksTheNumber() {
		EditText phone = (EditText) a.findViewById(R.id.et_phone_number);
		phone.setText("1234");
		a.findViewById(R.id.btn_charge).performClick();
		assertEquals("亲，这不是有效的手机号码，请重新输入！", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		phone.setText(" 13812345678 ");
		a.findViewById(R.id.btn_charge).performClick();
		assertNull(ShadowToast.getLatestToast());
		assertNull(Ui.next(a));
	}

	@Test
	public void mobileNumbersAreElevenDigitsStarting13Or15Or18() {
		assertTrue(a.isMobileNO("13812345678"));
		assertTrue(a.isMobileNO("15912345678"));
		assertTrue(a.isMobileNO("18612345678"));
		assertFalse(a.isMobileNO("14812345678"));
		assertFalse(a.isMobileNO("138123456789"));
		assertFalse(a.isMobileNO("1381234567a"));
		assertFalse(a.isMobileNO(""));
	}
}
