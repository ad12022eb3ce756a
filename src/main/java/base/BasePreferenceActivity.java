package base;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the settings screen: an AppCompatActivity, for its support action bar. */
public class BasePreferenceActivity extends AppCompatActivity {
}
