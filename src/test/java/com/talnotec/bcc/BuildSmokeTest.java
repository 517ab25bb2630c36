package com.talnotec.bcc;
import static org.junit.Assert.*;
import androidx.appcompat.app.AppCompatActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
  public static class A extends AppCompatActivity {}
  @Test public void starts() {
    A a = Robolectric.buildActivity(A.class).setup().get();
    a.setTheme(R.style.AppTheme);
    assertNotNull(a.getString(R.string.app_name));
    System.out.println("title=" + a.getString(R.string.app_name) + " bar=" + a.getSupportActionBar());
  }
}
