package base

import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint

/**
 * Base of the app's Hilt screens: its subclasses get their view models from Hilt.
 */
@AndroidEntryPoint(AppCompatActivity::class)
abstract class BaseActivity : Hilt_BaseActivity()
