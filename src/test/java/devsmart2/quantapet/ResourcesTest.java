/*
 * Checks under Robolectric that each constant in R's nested classes equals the id that the app's
 * packaged resources give for the same type and name.
 */
package devsmart2.quantapet;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyIdInRMatchesThePackedResource() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getFields()) {
				assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null),
						resources.getIdentifier(field.getName(), type.getSimpleName(), "devsmart2.quantapet"));
				checked++;
			}
		}
		// The fixed total makes the test fail when a resource is added or removed without this
		// number being updated.
		assertEquals(126, checked);
	}
}
