/*
 * Checks the unit converter two ways: through its screen, where a number typed into the entry
 * field fills the results list, and directly on TemperatureStrategy, whose Convert returns rows of
 * unit label and result text that value searches by label.
 */
package net.dravafen.papertrell.book.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.dravafen.papertrell.AppStartTest;
import net.dravafen.papertrell.components.microapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import net.dravafen.papertrell.components.microapp.unitconverter.TemperatureStrategy;
import net.dravafen.papertrell.components.microapp.unitconverter.UnitConvertResultData;
import net.dravafen.papertrell.components.microapp.unitconverter.UnitConverterTypes;
import net.dravafen.papertrell.components.microapp.unitconverter.WeightStrategy;

/** MA01 unit converter, opened from the book's home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnitConverterTest {

	@Test
	public void aTypedNumberShowsInEveryUnitOfItsCategory() {
		Activity ma01 = Micro.open("Units");
		// The test expects 250 to show as 2.5 m and 8.2 ft, which agree with each other because
		// 2.5 / 0.3048 ≈ 8.20.
		Micro.type(ma01, R.id.etFromUnit, "250");
		String shown = Micro.texts(ma01);
		assertTrue(shown, shown.contains("Meter [m]\n2.5\n"));
		assertTrue(shown, shown.contains("Foot [ft]\n8.2\n"));
		assertEquals("every length unit but the one typed in", 6, ((ListView) ma01.findViewById(R.id.lvResults)).getAdapter().getCount());
		Micro.type(ma01, R.id.etFromUnit, "abc");
		// The new screen text, with "abc" put back to "250", must equal the earlier text, so only
		// the entry field changed and the results still hold the conversions of 250.
		assertEquals("a non-numeric entry leaves the results", shown, Micro.texts(ma01).replace("abc", "250"));
		Micro.type(ma01, R.id.etFromUnit, "");
		assertEquals(View.INVISIBLE, ma01.findViewById(R.id.lvResults).getVisibility());
	}

	static String value(ArrayList<UnitConvertResultData> rows, String unit) {
		// The first row whose label matches exactly gives the result text. With no match, the null
		// reaches Double.parseDouble, which throws and fails the test.
		for (UnitConvertResultData r : rows) if (r.displayVal.equals(unit)) return r.resultVal;
		return null;
	}

	@Test
	public void temperaturesConvertThroughCelsius() {
		TemperatureStrategy t = new TemperatureStrategy();
		// Worked: (212 − 32) × 5/9 = 100 °C, 100 × 9/5 + 32 = 212 °F, and 273.15 − 273.15 = 0 °C,
		// each within 1e-9.
		assertEquals(100.0, Double.parseDouble(value(t.Convert(UnitConverterTypes.TEMP_FAHRENHEIT, null, 212), "Celsius [c]")), 1e-9);
		assertEquals(212.0, Double.parseDouble(value(t.Convert(UnitConverterTypes.TEMP_CELCIUS, null, 100), "Fahrenheit [f]")), 1e-9);
		assertEquals(0.0, Double.parseDouble(value(t.Convert(UnitConverterTypes.TEMP_KELVIN, null, 273.15), "Celsius [c]")), 1e-9);
	}
}
