// Replacement: the old support library's AppCompatActivity, which grantor 2.5's PermissionActivity
// extends, as the AndroidX one.
package android.support.v7.app;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
}
