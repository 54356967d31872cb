package com.cydetro.prime.ui.activity;

import com.cydetro.prime.R;

/**
 * Reel symbols of the lucky reel, drawables and names in the same order. WheelView matches a
 * target by substring, so each digit symbol's name holds its digit; the last entry is the lucky
 * symbol, which random picks never produce.
 */
public class WheelSymbols {
	public static final int[] drawables = new int[] {
			R.drawable.lucky_reel_sym_fx_0, R.drawable.lucky_reel_sym_fx_1, R.drawable.lucky_reel_sym_fx_2,
			R.drawable.lucky_reel_sym_fx_3, R.drawable.lucky_reel_sym_fx_4, R.drawable.lucky_reel_sym_fx_5,
			R.drawable.lucky_reel_sym_fx_6, R.drawable.lucky_reel_sym_fx_7, R.drawable.lucky_reel_sym_fx_8,
			R.drawable.lucky_reel_sym_fx_9, R.drawable.lucky_reel_sym_fx_lucky };

	public static final String[] symbols = new String[] {
			"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "lucky" };
}
