package com.support.photoeditor;

import com.support.photoeditor.base.BaseActivity;

/**
 * The base screen under the name most screens extend.
 */
public class MainActivity extends BaseActivity {
}
