/*
 * Shows a broadcast chat screen: a list of recent messages ending in a rule hint, an input box,
 * and two buttons that post either a plain message (mode 0) or a card-paid broadcast (mode 1).
 * Each button press first asks the server for the card state. The reply stores permissions, the
 * type index, the interval and the last-use times, and rebuilds the rule hint. It then either
 * loads the history (until that has succeeded once) or runs trySend, which checks the rules for
 * the chosen mode. sendMessage then filters shielded words and sends through the message request,
 * or through the coin request once the user confirms in the no-card dialog. The message list is
 * shared with the adapter, and nickname taps fetch that member's details into a dialog.
 */
package com.cydetro.prime.ui.loud;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydetro.prime.MyApp;
import com.cydetro.prime.R;
import com.cydetro.prime.util.AppSetup;
import com.cydetro.prime.util.ShieldedWordManager;
import com.cydetro.prime.ui.MainActivity;
import com.cydetro.prime.ui.base.BaseFragment;
import com.cydetro.prime.ui.common.CommonDialog;
import com.cydetro.prime.ui.common.CustomButton;
import com.cydetro.prime.ui.common.LoudUserInfoDialog;
import com.cydetro.prime.ui.common.ViewScaler;

import java.util.ArrayList;
import java.util.List;

import sgt.utils.device.RemoteLogger;
import sgt.utils.device.UiUtils;
import sgt.utils.website.api.ChatMessageApi;
import sgt.utils.website.api.MemberDetailApi;
import sgt.utils.website.api.VoiceStatusApi;
import sgt.utils.website.model.GlobalModel;
import sgt.utils.website.model.ModelHelper;
import sgt.utils.website.model.ModelRecords.Item;
import sgt.utils.website.model.ModelRecords.Pair;
import sgt.utils.website.model.ModelRecords.Record;
import sgt.utils.website.request.SearchSingleMemberDetailRequest;
import sgt.utils.website.request.SendVoiceMessageRequest;
import sgt.utils.website.request.UseAlterCoinRequest;
import sgt.utils.website.request.VoiceCardStateRequest;
import sgt.utils.website.request.VoiceMsgHistoryRequest;

public class LoudFragment extends BaseFragment {

	private View rootView;
	private EditText inputEditText;
	private CustomButton sendButton, broadcastButton;
	private ListView chatListView;

	/**
	 * hasText is recomputed by the input watcher on every edit; canBroadcast and canSend are
	 * copied from each card-state reply.
	 */
	private boolean hasText = false, canBroadcast, canSend;
	private boolean historyLoaded = false;
	/**
	 * Shared by reference with ChatAdapter, so changes show after refreshChat; addMessage keeps it
	 * at 21 items at most.
	 */
	private List<Item> messages;
	private ChatAdapter adapter;
	/**
	 * Local count of broadcast cards, read from the global model and lowered by one after each
	 * confirmed broadcast.
	 */
	private int cardCount;
	/**
	 * Server times of the last broadcast and last plain message, compared in milliseconds with
	 * currentTime; null until a reply carries them.
	 */
	private Long lastBroadcastTime, lastSendTime;
	/**
	 * intervalSeconds is the minimum gap between plain messages; cardTypeIndex indexes
	 * cardTypeResIds, with -1 meaning no type.
	 */
	private int intervalSeconds, cardTypeIndex;
	private String cardTypeName;// 当前发言人卡牌中文名称
	private Long currentTime;// 系统当前时间
	/**
	 * Hint item appended after the history; a new one is built on every card-state reply.
	 */
	private Item ruleMessage;
	private CommonDialog commonDialog;
	private LoudUserInfoDialog userInfoDialog;
	/**
	 * 0 marks the no-card dialog, which offers coins; 1 marks the not-enough-points dialog.
	 */
	private int dialogAction;// 消息框事件操作码
	private int sendMode;// 0：发言(走IP认证)；1：传音(消耗传音卡)
	private boolean deductCard, useCoins,hasCardType;// 传音成功后扣除卡片；改用萌币发送；是否有发言卡牌等级
	/**
	 * Name resources indexed by cardTypeIndex, so an index other than -1 must be 0 to 4; entry 1
	 * is also the type named when a broadcast is refused.
	 */
	private int[] cardTypeResIds;

	public LoudFragment() {
		rootView = null;
		inputEditText = null;
		sendButton = null;
		broadcastButton = null;
		chatListView = null;

		hasText = false;
		historyLoaded = false;
		messages = new ArrayList<Item>();
		adapter = null;
		cardCount = 0;
		lastBroadcastTime = null;
		lastSendTime = null;
		// Defaults used until the first card-state reply: a 10-second interval, type index 1, and
		// broadcast as the send mode.
		intervalSeconds = 10;
		cardTypeIndex = 1;
		cardTypeName = null;
		currentTime = null;
		ruleMessage = null;
		commonDialog = null;
		userInfoDialog = null;
		dialogAction = 0;
		sendMode = 1;
		deductCard = false;
		useCoins = false;
		hasCardType = false;
		cardTypeResIds = new int[] { R.string.Card_Type_item_general, R.string.Card_Type_item_general_card,
				R.string.Card_Type_item_gold_card, R.string.vipLevel_platinum, R.string.vipLevel_vip };
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is created and bound once and then kept, so listeners and the adapter
		// survive view recreation; views are bound only when the session is valid.
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
			if (!isSessionInvalid())
				bindViews();
		}
		// A kept view can still be attached to its old container, and a view can have only one
		// parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	protected void onResumed() {
		// Rereads the card count from the global model on each resume.
		cardCount = ModelHelper.getInt(GlobalModel.VirtualTreasureSettings.voiceCardCount);
		MainActivity activity = (MainActivity) getActivity();
		activity.setTopBarVisible(true);
		activity.setTabBarVisible(true);

		// 有网络信号且未加载过传音历史,加载传音历史
		if (!historyLoaded
				&& ModelHelper.getInt(GlobalModel.CacheSettings.networkState) == 0) {
			// Dismissed by the history reply or by either error handler; the card-state reply must
			// come first because it builds the rule hint that the history reply appends.
			activity.showProgress(getString(R.string.progress_message_loading));
			new VoiceCardStateRequest(cardStateListener).send();
		}
	}

	// 按钮监听器

	private View.OnClickListener sendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignores rapid repeat taps.
			if (UiUtils.isFastClick())
				return;

			// Rejects only a truly empty input; text of spaces or newlines passes here and is
			// caught later through hasText.
			if (TextUtils.isEmpty(inputEditText.getText().toString())) {
				Toast.makeText(getActivity(), getString(R.string.loud_blank_error), Toast.LENGTH_SHORT).show();
				return;
			}

			// The button picks the mode and the card state is fetched again, so the checks use
			// current server data. Sending continues in cardStateListener; if the history has not
			// loaded yet, that reply loads it instead and nothing is sent.
			switch (v.getId()) {
			case R.id.loud_btn_send:
				// 切换发言模式
				sendMode = 0;
				break;
			case R.id.loud_btn_broadcast:
				// 切换传音模式
				sendMode = 1;
				break;
			}
			// 检查卡牌状态
			new VoiceCardStateRequest(cardStateListener).send();
		}
	};

	// 输入框内容变化监听器
	private TextWatcher inputWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// 检测输入框是否有实质内容，并限制换行数
			hasText = false;
			// Scans until the seventh newline; hasText turns true on any character other than a
			// space or newline seen before the scan stops.
			int newLineCount = 0;
			int index = 0;
			String str = inputEditText.getText().toString();
			for (int i = 0; i < str.length(); i++) {
				if (str.charAt(i) != ' ' && str.charAt(i) != '\n') {
					hasText = true;
				}
				if (str.charAt(i) == '\n') {
					newLineCount++;
				}
				if (newLineCount > 6) {
					index = i;
					break;
				}
			}

			// index stays 0 unless a seventh newline was found, and that newline can sit no
			// earlier than index 6.
			if (index > 0) {
				// Seven newlines were found; the seventh (at index) and any after it are dropped. Example:
				// "a\nb\nc\nd\ne\nf\ng\nh" has its seventh newline at index 13, so the result is
				// "a\nb\nc\nd\ne\nf\ng" + "h", which has six newlines.
				String tempStr = str.substring(0, index)
						+ str.substring(index + 1).replace("\n", "");
				// Clearing and then appending leaves the cursor at the end. Both calls fire this
				// watcher again, but the rebuilt text has at most six newlines, so the second run
				// changes nothing.
				inputEditText.setText("");
				inputEditText.append(tempStr);
			}
		}
	};
	/**
	 * Position of the last touch-down on the list, used to tell a tap from a scroll.
	 */
	private int touchDownX = 0, touchDownY = 0;
	private boolean isTouchingChat = false;
	/**
	 * Shared by the list and the input box and told apart by view id; it returns false, so each
	 * view still handles the event itself, such as scrolling or placing the cursor.
	 */
	private View.OnTouchListener chatTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (v.getId() == R.id.loud_lv_chatView) {
					isTouchingChat = true;
					touchDownX = (int) event.getX();
					touchDownY = (int) event.getY();
				}
				break;
			// Moving more than 10 pixels on either axis makes the touch a scroll, so lifting will
			// not hide the keyboard.
			case MotionEvent.ACTION_MOVE:
				if (v.getId() == R.id.loud_lv_chatView
						&& (Math.abs(event.getX() - touchDownX) > 10 || Math.abs(event.getY() - touchDownY) > 10)) {
					isTouchingChat = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (UiUtils.isFastClick())
					break;

				// A tap on the list hides the keyboard; a tap on the input forces it open.
				if (v.getId() == R.id.loud_lv_chatView) {
					if (isTouchingChat) {
						isTouchingChat = false;
						InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
					}
				} else if (v.getId() == R.id.loud_et_input) {
					InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);
				}
				break;
			}
			return false;
		}
	};

	// 获取传音卡牌信息监听器
	private VoiceCardStateRequest.VoiceCardStateListener cardStateListener = new VoiceCardStateRequest.VoiceCardStateListener() {
		@Override
		public void onSuccess(VoiceStatusApi.VoiceStatus status) {
			// voiceOn gates broadcasts and messageOn gates plain messages; both are checked again
			// before each send.
			canBroadcast = status.voiceOn;
			canSend = status.messageOn;
			// 获取频率
			intervalSeconds = status.messageUseTime;
			// 获取卡牌类型
			cardTypeIndex = status.messageUseVip;
			// Times arrive as strings; an empty one leaves the earlier value, or null, in place.
			if (!TextUtils.isEmpty(status.voiceUseDate))
				lastBroadcastTime = Long.parseLong(status.voiceUseDate);
			if (!TextUtils.isEmpty(status.messageUseDate))
				lastSendTime = Long.parseLong(status.messageUseDate);

			// The server's time is used as now, so the cooldown checks compare server times only.
			currentTime = Long.parseLong(status.nowTime);

			buildRuleHint();

			// 加载历史记录
			if (!historyLoaded) {
				// The first success loads history; later replies, caused by button taps, go on to
				// trySend.
				new VoiceMsgHistoryRequest(historyListener).send();
			}
			// 已加载过历史,尝试发送
			else {
				trySend();
			}

		}

		@Override
		public void onError(String error) {
			// getActivity can return null once the fragment is detached, hence the check before
			// dismissing the progress.
			RemoteLogger.error("receive get voice card state response Error:\n" + error);
			MainActivity activity = (MainActivity) getActivity();
			if (activity != null) {
				activity.dismissProgress();
			}
		}
	};

	// 传音历史监听器
	private VoiceMsgHistoryRequest.VoiceMsgHistoryListener historyListener = new VoiceMsgHistoryRequest.VoiceMsgHistoryListener() {
		@Override
		public void onSuccess(ChatMessageApi.ChatResult result) {
			MainActivity activity = (MainActivity) getActivity();
			if (activity != null) {
				activity.dismissProgress();
			}

			if (result.resultCode == 0) {
				historyLoaded = true;
				// History replaces the list, and the rule hint goes after the last history item;
				// adding at index size is the same as appending.
				messages.clear();
				messages.addAll(result.messages);
				messages.add(result.messages.size(), ruleMessage);
				refreshChat();
			} else {
				RemoteLogger.error("receive get voice msg history response Error:\n" + result.resultMessage);
			}
		}

		@Override
		public void onError(String error) {
			RemoteLogger.error("receive get voice msg history response Error:\n" + error);
			MainActivity activity = (MainActivity) getActivity();
			if (activity != null) {
				activity.dismissProgress();
			}
		}
	};

	// 发送/传音-发送消息监听器
	private SendVoiceMessageRequest.SendVoiceMessageListener sendResultListener = new SendVoiceMessageRequest.SendVoiceMessageListener() {
		@Override
		public void onSuccess(int resultCode) {
			// Codes 0, 10 and 20 all count as success.
			if (resultCode == 0 || resultCode == 20 || resultCode == 10) {
				// 成功
				chatListView.setAdapter(adapter);
				chatListView.setSelection(chatListView.getCount() - 1);
				// Only broadcast sends set deductCard, so only they use up a card; the stored
				// count is updated and the flag cleared.
				if (deductCard) {
					cardCount--;
					ModelHelper.setInt(GlobalModel.VirtualTreasureSettings.voiceCardCount, cardCount);
					deductCard = false;
				}

			} else {
				// 其他错误
				String msg;
				// Known codes map to fixed texts; any other code looks for a string named after
				// it.
				switch (resultCode) {
				case 1:
					msg = getString(R.string.loud_sendError_noCard);
					break;
				case 4:
				case 21:
				case 23:
					msg = getString(R.string.loud_dialog_ip_lock);
					break;
				case 5:
				case 24:
					msg = getString(R.string.loud_sendError_talk_tooOften);
					break;
				default:
					// 错误码对应的字符串资源; a code without one shows the general send error
					int codeId = getResources().getIdentifier("loud_sendError_code" + resultCode, "string", getActivity().getPackageName());
					// getIdentifier yields 0 for a missing name; for example, code 7 looks up
					// loud_sendError_code7.
					msg = getString(codeId != 0 ? codeId : R.string.loud_sendError_error);
					break;
				}
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(String error) {
			RemoteLogger.error("receive send voice msg response Error:\n" + error);
		}
	};

	// 使用萌币发送消息监听器
	private UseAlterCoinRequest.Listener coinResultListener = new UseAlterCoinRequest.Listener() {
		@Override
		public void onSuccess(int resultCode) {
			// Only a failed coin send reacts here, by scrolling to the end and showing the general
			// error; success shows nothing.
			if (resultCode != 0) {
				// 失败
				chatListView.setAdapter(adapter);
				chatListView.setSelection(chatListView.getCount() - 1);
				Toast.makeText(getActivity(), getString(R.string.loud_sendError_error), Toast.LENGTH_SHORT).show();

			}
		}

		@Override
		public void onError(String error) {
			RemoteLogger.error("receive use alter coin response Error:\n" + error);
		}
	};

	// 会员详情监听器
	private SearchSingleMemberDetailRequest.SearchSingleMemberDetailListener memberDetailListener = new SearchSingleMemberDetailRequest.SearchSingleMemberDetailListener() {
		@Override
		public void onSuccess(MemberDetailApi.MemberInfoResult result) {
			MainActivity activity = (MainActivity) getActivity();
			if (activity != null) {
				activity.dismissProgress();
			}

			// On success, the returned profile is shown in the member dialog.
			if (result.resultCode == 0) {
				showUserInfo(result.profile);
			} else {
				RemoteLogger.error("receive search single member detail Error:\n" + result.resultMessage);
			}
		}

		@Override
		public void onError(String error) {
			RemoteLogger.error("receive search single member detail Error:\n" + error);
			MainActivity activity = (MainActivity) getActivity();
			if (activity != null) {
				activity.dismissProgress();
			}
		}
	};

	/**
	 * Looks up the views in the kept root view and wires the listeners; it runs only when
	 * onCreateView builds the root view.
	 */
	private void bindViews() {
		inputEditText = (EditText) rootView.findViewById(R.id.loud_et_input);
		sendButton = (CustomButton) rootView.findViewById(R.id.loud_btn_send);
		broadcastButton = (CustomButton) rootView.findViewById(R.id.loud_btn_broadcast);
		chatListView = (ListView) rootView.findViewById(R.id.loud_lv_chatView);

		sendButton.setOnClickListener(sendClickListener);
		broadcastButton.setOnClickListener(sendClickListener);
		inputEditText.addTextChangedListener(inputWatcher);
		inputEditText.setOnTouchListener(chatTouchListener);
		chatListView.setOnTouchListener(chatTouchListener);

		cardCount = ModelHelper.getInt(GlobalModel.VirtualTreasureSettings.voiceCardCount);
	}

	/**
	 * The adapter is created on first use with the shared list; after that a change notice is
	 * enough because it reads the same list.
	 */
	private void refreshChat() {
		if (adapter == null) {
			adapter = new ChatAdapter(getActivity(), messages);
			chatListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void sendMessage() {
		// Shielded words are replaced first. If this changed the text and left it empty, a warning
		// is shown; otherwise the text is sent only when hasText, which was computed from the
		// unfiltered input.
		String sendStr = filterShieldedWords(inputEditText.getText().toString());
		if (!sendStr.equals(inputEditText.getText().toString()) && TextUtils.isEmpty(sendStr)) {
			Toast.makeText(getActivity(), getString(R.string.loud_shielded_word_warn), Toast.LENGTH_SHORT).show();
		} else if (hasText) {
			sendRequest(sendStr);
		} else {
			Toast.makeText(getActivity(), getString(R.string.loud_blank_error), Toast.LENGTH_SHORT).show();
		}
		// The input is cleared in every case, including when nothing was sent.
		inputEditText.setText("");
	}

	// 编辑框屏蔽字处理
	private String filterShieldedWords(String sendStr) {

		// Each listed word is replaced in list order, so a replacement can create or break a match
		// for a later word. Example: with the list [ab] and the text xaby, the result is x, then
		// the replacement, then y.
		for (String shielded : ShieldedWordManager.getShieldedWords()) {
			if (sendStr.indexOf(shielded) != -1) {
				sendStr = sendStr.replace(shielded, getString(R.string.loud_shielded_word_replace));
			}
		}
		return sendStr;
	}

	private void sendRequest(String message) {
		// Only the no-card dialog sets useCoins. The coin request carries just the text; the
		// normal request also carries member id, nickname, VIP level and mode.
		if (useCoins) {
			UseAlterCoinRequest usecoinRequest = new UseAlterCoinRequest(coinResultListener);
			usecoinRequest.setParameter(message);
			usecoinRequest.send();
		} else {
			SendVoiceMessageRequest sendRequest = new SendVoiceMessageRequest(sendResultListener);
			sendRequest.setParameter(ModelHelper.getInt(GlobalModel.ProfileSettings.memberId),
					ModelHelper.getString(GlobalModel.ProfileSettings.nickname), message,
					ModelHelper.getInt(GlobalModel.ProfileSettings.vipLevel), sendMode);
			sendRequest.send();
		}
	}

	/**
	 * Renders the shared list; the position doubles as the item id.
	 */
	private class ChatAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private final List<Item> messages;

		public ChatAdapter(Context context, List<Item> messages) {
			this.inflater = LayoutInflater.from(context);
			this.messages = messages;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated and scaled only once, then reused through the holder stored in the
			// tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.loud_list_item, parent, false);
				holder = new ViewHolder((TextView) convertView.findViewById(R.id.loudItem_tv_nickname),
						(TextView) convertView.findViewById(R.id.loudItem_tv_message));
				ViewScaler.scaleView(convertView, MyApp.getGameScale());
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.messageView.setText(((Item) getItem(position)).detail);
			bindItem(holder, (Item) getItem(position));

			// A new listener is attached on each bind, so a reused row opens the member for its
			// current item.
			holder.nicknameView.setOnClickListener(new MemberClickListener((Item) getItem(position)));

			return convertView;
		}

		private class ViewHolder {
			private TextView nicknameView;
			private TextView messageView;

			public ViewHolder(TextView nicknameView, TextView messageView) {
				this.nicknameView = nicknameView;
				this.messageView = messageView;
			}
		}

		private void bindItem(ViewHolder holder, Item item) {
			// An item with no title shows as a system line, with yellow text and a blank nickname;
			// titled items show the formatted nickname in a color the activity picks from the
			// item's kind.
			if (TextUtils.isEmpty(item.title)) {
				holder.messageView.setTextColor(getResources().getColor(R.color.c19_yellow_04));
				holder.nicknameView.setText("");
			} else {
				holder.messageView.setTextColor(getResources().getColor(R.color.c1_white_01));
				holder.nicknameView.setText(Html.fromHtml(getString(R.string.loud_nickname, item.title)));
				bindNickColor(holder, item);
			}
		}

		// 设置昵称颜色
		private void bindNickColor(ViewHolder holder, Item item) {
			holder.nicknameView.setTextColor(((MainActivity) getActivity()).getNicknameColor(item.kind));
		}
	}

	/**
	 * Appends a live message and drops the oldest from the front once there are more than 21.
	 * Example: 20 history items plus the rule hint make 21; the next add makes 22, so the first
	 * history item goes. The rule hint counts too and is dropped once it reaches the front.
	 */
	public void addMessage(Item item) {
		messages.add(item);
		if (messages.size() > 21) {
			messages.remove(0);
		}
		refreshChat();
	}

	/**
	 * Takes the plain-message type from a pushed pair: first is the type index (-1 for none),
	 * second the interval in seconds. With -1, the interval and the type name keep their old
	 * values.
	 */
	public void updateCardState(Pair message) {
		cardTypeIndex = message.first;
		if (cardTypeIndex == -1) {
			hasCardType = false;
		} else {
			hasCardType = true;
			intervalSeconds = message.second;
			cardTypeName = getString(cardTypeResIds[cardTypeIndex]);
		}
	}

	/**
	 * Checks in order and stops at the first failure with a toast: text present, server
	 * permission, VIP level in range, and the interval.
	 */
	private boolean checkSendConditions() {
		if (!hasText) {
			Toast.makeText(getActivity(), getString(R.string.loud_blank_error), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (sendMode == 0 && !canSend) {
			Toast.makeText(getActivity(), getString(R.string.loud_dialog_ip_lock, cardTypeName), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		// The VIP level must lie between the type index and 4. Example: VIP level 2 with type
		// index 3 is refused.
		if (sendMode == 0 && (ModelHelper.getInt(GlobalModel.ProfileSettings.vipLevel) < cardTypeIndex
				|| ModelHelper.getInt(GlobalModel.ProfileSettings.vipLevel) > 4)) {
			Toast.makeText(getActivity(), getString(R.string.loud_sendError_revoke, cardTypeName), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (sendMode == 0 && isSendTooOften()) {
			Toast.makeText(getActivity(), getString(R.string.loud_sendError_talk_tooOften), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Same order as for plain messages, but with VIP levels 1 to 4, a fixed cooldown, and the card
	 * count checked last; a missing card opens the coin dialog instead of a toast.
	 */
	private boolean checkBroadcastConditions() {
		if (!hasText) {
			Toast.makeText(getActivity(), getString(R.string.loud_blank_error), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (sendMode == 1 && !canBroadcast) {
			Toast.makeText(getActivity(), getString(R.string.loud_dialog_ip_lock, cardTypeName), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (sendMode == 1 && (ModelHelper.getInt(GlobalModel.ProfileSettings.vipLevel) < 1
				|| ModelHelper.getInt(GlobalModel.ProfileSettings.vipLevel) > 4)) {
			Toast.makeText(getActivity(),
					getString(R.string.loud_sendError_revoke, getString(cardTypeResIds[1])), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (sendMode == 1 && isBroadcastTooOften()) {
			Toast.makeText(getActivity(), getString(R.string.loud_sendError_tooOften), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (sendMode == 1 && cardCount <= 0) {
			showConfirmDialog(getString(R.string.loud_dialog_noCard), 0);
			return false;
		}
		return true;
	}

	private boolean isSendTooOften() {
		// 从未发言 或 从未更新卡牌状态
		if (lastSendTime == null || lastSendTime == 0l) {
			return false;
		}
		// Times are in milliseconds. Example: interval 10, last send at 1000 and now 8000 give
		// 7000 < 10000, so it is too often.
		if (currentTime - lastSendTime < (intervalSeconds * 1000)) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isBroadcastTooOften() {
		// 从未传音 或 从未更新卡牌状态
		if (lastBroadcastTime == null || lastBroadcastTime == 0l) {
			return false;
		}
		// 180000 ms is three minutes. Example: a gap of 120000 is too often; a gap of 180000 is
		// allowed.
		if (currentTime - lastBroadcastTime < 180000L) {
			return true;
		}
		return false;
	}

	// 尝试发送消息
	private void trySend() {
		// 发送：需要卡牌等级
		switch (sendMode) {
		case 0:// 发言
			if (!hasCardType) {
				((MainActivity) getActivity()).showDialog(getString(R.string.loud_dialog_send_close), null,
						MainActivity.DialogType.MESSAGE);
				break;
			}
			if (checkSendConditions()) {
				// Flags are set before sending because the reply listener reads deductCard later;
				// plain messages never use a card.
				deductCard = false;
				useCoins = false;
				sendMessage();
			}
			break;
		case 1:// 传音
			if (checkBroadcastConditions()) {
				// A broadcast that passes every check uses a card once the server confirms it.
				deductCard = true;
				useCoins = false;
				sendMessage();
			}
			break;
		}
	}

	// 生成规则提示
	private void buildRuleHint() {
		// Also sets hasCardType and cardTypeName, which the refusal toasts use. With a type, the
		// hint names it and its interval before the broadcast rule; without one, only the
		// broadcast rule is shown.
		ruleMessage = new Item();
		if (cardTypeIndex != -1) {
			hasCardType = true;
			cardTypeName = getString(cardTypeResIds[cardTypeIndex]);
			ruleMessage.detail = getString(R.string.loud_ruleHint_message, cardTypeName, intervalSeconds)
					+ getString(R.string.loud_ruleHint_broadcast);
		} else {
			hasCardType = false;
			ruleMessage.detail = getString(R.string.loud_ruleHint_broadcast);
		}
	}

	private void showConfirmDialog(String content, int action) {
		// Only one dialog is open at a time; the action code tells dialogListener what the confirm
		// button does.
		dismissDialogs();
		dialogAction = action;
		commonDialog = new CommonDialog(getActivity(), CommonDialog.Style.SINGLE, AppSetup.getLayoutScale());
		commonDialog.setTitleText(content);
		commonDialog.setButtonMode(CommonDialog.ButtonMode.OK_AND_CANCEL);
		commonDialog.setLeftButtonImage(R.drawable.system_common_btn_02word_spacing_cancel,
				R.drawable.common_selector_btn_black);
		commonDialog.setRightButtonImage(R.drawable.system_common_btn_02word_spacing_confirm,
				R.drawable.common_selector_btn_black);
		commonDialog.setListener(dialogListener);
		commonDialog.show();
	}

	private CommonDialog.OnConfirmListener dialogListener = new CommonDialog.OnConfirmListener() {
		@Override
		public void onConfirm() {
			dismissDialogs();
			switch (dialogAction) {
			case 0:// 无传音卡，使用萌币发言
				// Fewer than 200 points opens the purchase dialog. Otherwise the text is sent
				// through the coin request; it is still in the input because the card check failed
				// before sendMessage could clear it.
				if (ModelHelper.getDouble(GlobalModel.ProfileSettings.profilePoint) < 200) {
					showConfirmDialog(getString(R.string.loud_dialog_noPoints), 1);
				} else {
					deductCard = false;
					useCoins = true;
					sendMessage();
				}
				break;
			case 1:// 萌币不足，跳转购买
				MainActivity mainActivity = (MainActivity) getActivity();
				if (mainActivity != null) {
					mainActivity.switchMenu(3);
				}
				break;
			}
		}

		@Override
		public void onCancel() {
			// 不购买不扣币
			dismissDialogs();
		}

		@Override
		public void onDismiss() {
			// 不购买不扣币
			dismissDialogs();
		}
	};

	/**
	 * Closes and forgets both dialogs; it is also called before any new dialog opens.
	 */
	public void dismissDialogs() {
		if (commonDialog != null) {
			commonDialog.dismiss();
			commonDialog = null;
		}
		if (userInfoDialog != null) {
			userInfoDialog.dismiss();
			userInfoDialog = null;
		}
	}

	/**
	 * Replaces any open dialog with the member's details.
	 */
	private void showUserInfo(Record member) {
		dismissDialogs();
		userInfoDialog = new LoudUserInfoDialog(getActivity(), LoudUserInfoDialog.Style.USER_INFO,
				AppSetup.getLayoutScale());
		userInfoDialog.bindUserInfo(member);
		userInfoDialog.show();
	}

	/**
	 * Keeps the row's item so the tap looks up that message's sender; the request receives the
	 * item's level field.
	 */
	private class MemberClickListener implements View.OnClickListener {
		Item message;

		public MemberClickListener(Item message) {
			this.message = message;
		}

		@Override
		public void onClick(View v) {
			((MainActivity) getActivity()).showProgress(getString(R.string.progress_message_loading));
			// The progress shown here is dismissed by memberDetailListener on a reply or an error.
			SearchSingleMemberDetailRequest request = new SearchSingleMemberDetailRequest(memberDetailListener);
			request.setParameter(message.level);
			request.send();
		}
	}

	/**
	 * Layout resource id for this fragment's screen.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_loud;
	}
}
