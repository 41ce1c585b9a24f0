/*
 * Stand-in for the game engine's activity, which AnalyticActivity hands over to. The engine itself
 * is not rebuilt: this is a plain Activity.
 */
package com.ies_net.artemis;

import android.app.Activity;

public class ArtemisActivity extends Activity {
}
