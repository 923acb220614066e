/*
 * Robolectric tests that load the app's generated resources and manifest and check that they
 * resolve and read back as expected. setUp captures the Application and its Resources before every
 * test, and each test reads through them. The tests cover R field names, manifest attributes, an
 * error layout, the boot theme's background, value resources, images and raw files, and the
 * network security config.
 */
package com.df.dragonfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.security.net.config.Domain;
import android.security.net.config.NetworkSecurityConfig;
import android.security.net.config.XmlConfigSource;
import android.util.Pair;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The runner supplies a simulated Android runtime, so resources load without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
  private Application app;
  private Resources res;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    res = app.getResources();
  }

  @Test
  public void everyFieldOfRResolvesToItsResource() throws Exception {
    int count = 0;
    // Each nested class of R holds static int resource ids, so getInt(null) reads them without an
    // instance.
    for (Class<?> type : R.class.getDeclaredClasses()) {
      for (Field field : type.getDeclaredFields()) {
        // getResourceName yields package:type/entry, so R.string.app_name must map back to
        // com.df.dragonfamily:string/app_name.
        assertEquals(
            "com.df.dragonfamily:" + type.getSimpleName() + "/" + field.getName(),
            res.getResourceName(field.getInt(null)));
        count++;
      }
    }
    // This is the total across all nested classes, so adding or removing any resource fails this
    // check until the number is updated.
    assertEquals(516, count);
  }

  @Test
  public void manifestDeclaresTheApplication() {
    ApplicationInfo info = app.getApplicationInfo();
    assertEquals(R.string.app_name, info.labelRes);
    assertEquals(R.mipmap.ic_launcher, info.icon);
    assertEquals(R.style.AppTheme, info.theme);
  }

  @Test
  public void errorScreenHoldsItsViews() {
    // setup() drives the bare Activity through create, start and resume before the layout is set.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    activity.setContentView(R.layout.default_error_screen);
    assertTrue(activity.findViewById(R.id.eh_restart_button) instanceof Button);
    assertTrue(activity.findViewById(R.id.eh_quit_button) instanceof Button);
    assertTrue(activity.findViewById(R.id.eh_show_details_button) instanceof Button);
    assertTrue(activity.findViewById(R.id.textView) instanceof TextView);
    assertTrue(activity.findViewById(R.id.eh_stack_trace_text_view) instanceof TextView);
  }

  @Test
  public void bootThemeShowsTheSplashLogo() {
    Resources.Theme theme = res.newTheme();
    theme.applyStyle(R.style.BootTheme, true);
    TypedValue value = new TypedValue();
    // With resolveRefs true, references are followed, so resourceId names the final drawable.
    assertTrue(theme.resolveAttribute(android.R.attr.windowBackground, value, true));
    assertEquals(R.drawable.bootsplash_logo, value.resourceId);
  }

  @Test
  public void valuesReadBack() {
    // getColor returns packed ARGB, so opaque black is alpha FF with zero RGB.
    assertEquals(0xFF000000, res.getColor(R.color.black, null));
    assertEquals("com.df.dragonfamily", res.getString(R.string.APP_PACKAGE_ID));
    assertEquals("http://localhost/", res.getString(R.string.APP_API_URL));
    assertEquals("", res.getString(R.string.google_api_key));
    assertEquals(8081, res.getInteger(R.integer.react_native_dev_server_port));
  }

  @Test
  public void everyImageAndSoundLoads() throws Exception {
    for (Class<?> type : new Class<?>[] {R.drawable.class, R.mipmap.class}) {
      for (Field field : type.getDeclaredFields()) {
        // The field name is the failure message, identifying which drawable failed to load.
        assertNotNull(field.getName(), res.getDrawable(field.getInt(null), null));
      }
    }
    for (Field field : R.raw.class.getDeclaredFields()) {
      try (InputStream in = res.openRawResource(field.getInt(null))) {
        // read returns -1 at end of stream, so each raw resource must hold at least one byte.
        assertTrue(field.getName(), in.read() >= 0);
      }
    }
  }

  @Test
  public void networkSecurityConfigAllowsCleartextToLocalhost() {
    ApplicationInfo info = app.getApplicationInfo();
    assertEquals(R.xml.network_security_config, info.networkSecurityConfigRes);
    // The XML is parsed the same way the platform does, giving one pair per configured domain.
    Set<Pair<Domain, NetworkSecurityConfig>> configs =
        new XmlConfigSource(app, info.networkSecurityConfigRes, info).getPerDomainConfigs();
    assertEquals(1, configs.size());
    Pair<Domain, NetworkSecurityConfig> config = configs.iterator().next();
    assertEquals("localhost", config.first.hostname);
    assertTrue(config.second.isCleartextTrafficPermitted());
  }
}
