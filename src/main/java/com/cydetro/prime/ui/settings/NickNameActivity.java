/*
 * Edits a nickname and returns it to the caller. A text watcher trims input that is too wide,
 * strips characters found in invalidChars, and toggles the save button and the clear icon. Save
 * returns the text under the extra "Nickname" with RESULT_OK, and cancel returns RESULT_CANCELED.
 */
package com.cydetro.prime.ui.settings;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;

import com.cydetro.prime.R;
import com.cydetro.prime.ui.base.TopBarActivity;
import sgt.utils.device.UiUtils;

public class NickNameActivity extends TopBarActivity {
	
	private EditText nickNameField = null;
	private ImageView clearButton = null;
	
	// Invalid characters string.
	private String invalidChars = "`~!@#$%^&*()_-=+[{]}\\|;:'\",./<>? ";
	
	@Override
	protected void initData() {
		initTopBar();
		initViews();
	}
	
	private void initTopBar() {
		setTitleRes(R.string.settings_title_nickname);
		setBackTextRes(R.string.topbar_btn_cancel);
		setBackClickListener(clickListener);
		setNextIcon(R.drawable.common_selector_top_btn_yellow_store);
		setNextClickListener(clickListener);
		// Save stays disabled until the field holds at least one valid character.
		setNextEnabled(false);
	}
	
	private void initViews() {
		nickNameField = (EditText) findViewById(R.id.nickName_et_nickname);
		nickNameField.addTextChangedListener(textWatcher);
		
		clearButton = (ImageView) findViewById(R.id.nickName_iv_clear);
		// The clear icon shows no image until text is entered.
		clearButton.setImageDrawable(null);
	}
	
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {	
			String nickname = nickNameField.getText().toString();
			if (nickname.length() > 0) {
				// Check if the measured length is more than 12.
				int byteLength = UiUtils.getDisplayWidth(nickNameField.getText().toString());
				// Above a display width of 12, the character just before the cursor is deleted.
				// Editing the Editable calls this watcher again, so trimming repeats while the
				// width is still too large.
				if (byteLength > 12) {
					nickNameField.getText().delete(nickNameField.getSelectionStart() - 1, 
							nickNameField.getSelectionStart());
				}
				
				// Set the clear button.
				clearButton.setImageResource(R.drawable.system_input_box_close);
				clearButton.setOnClickListener(clickListener);
				
				// Check every character for invalid characters.
				String changedNickname = nickNameField.getText().toString();
				// Builds a copy without any character listed in invalidChars, e.g. "ab c" becomes
				// "abc" because space is in the list.
				StringBuilder validNickname = new StringBuilder();
				for (int i = 0; i < changedNickname.length(); i++) {
					char c = changedNickname.charAt(i);
					if (invalidChars.indexOf(c) == -1) {
						validNickname.append(c);
					}
				}
				if (validNickname.length() != changedNickname.length()) {
					// Remove the invalid characters from the nickname.
					if (validNickname.length() > 0) {
						// setText calls the watcher again with the cleaned text; that pass finds
						// nothing to strip and enables save.
						nickNameField.setText(validNickname.toString());
						setNextEnabled(true);
					} else {
						nickNameField.setText("");
						setNextEnabled(false);
					}
					// setText moves the cursor, so it is put back at the end of the text.
					nickNameField.setSelection(nickNameField.getText().toString().length());
				} else {
					setNextEnabled(true);
				}
			} else {
				// Empty text disables save and removes both the clear icon and its click handler.
				setNextEnabled(false);
				clearButton.setImageDrawable(null);
				clearButton.setOnClickListener(null);
			}
		}	// END of afterTextChanged()
	};
	
	// On click listener.
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.topbar_btn_back:
					setResult(RESULT_CANCELED);
					finish();
					break;
					
				case R.id.topbar_btn_next:
					String newNickName = nickNameField.getText().toString();
					Intent intent = new Intent();
					intent.putExtra("Nickname", newNickName);
					setResult(RESULT_OK, intent);
					finish();
					break;
					
				case R.id.nickName_iv_clear:
					// Clearing the field runs the watcher's empty branch, which disables save and
					// hides the icon.
					nickNameField.setText("");
					break;
			}
		}
	};
	
	// Layout ID
	@Override
	protected int getLayoutId() {
		return R.layout.activity_nickname;
	}
}	// END of NickNameActivity
