/*
 * An activity with no behaviour of its own: it sets no layout and overrides nothing.
 */
package com.evritec.kuai.serve.ui;

import android.app.Activity;

public class EmptyActivity extends Activity{
}
