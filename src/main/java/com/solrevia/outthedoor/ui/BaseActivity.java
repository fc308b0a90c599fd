package com.solrevia.outthedoor.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Adds nothing to AppCompatActivity; MainActivity extends it.
 */
public class BaseActivity extends AppCompatActivity {

}
