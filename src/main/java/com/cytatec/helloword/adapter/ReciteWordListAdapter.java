/*
 * Binds words being recited to rows and turns taps on a row into marks sent to another user as
 * Easemob command messages. Each row reads its word from words and its state code from isRecited
 * at the same index. In the student mode set by isStudent a row shows only the English and a
 * colored top bar; otherwise it shows the meaning and offers the center area, the unfamiliar
 * button and the wrong button. A tap restyles the buttons and sends a command naming the action
 * and row position, which on success reaches myHandler.
 */
package com.cytatec.helloword.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.cytatec.helloword.R;
import com.cytatec.helloword.constant.ReciteState;
import com.cytatec.helloword.entity.Word;
import com.cytatec.helloword.util.NotificationUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 背单词界面正确错误面板的Adapter
 */
public class ReciteWordListAdapter extends BaseAdapter {

	private List<Word> words;
	
	/**
	 * ReciteState codes, one per word at the same index; getView reads it for every row, so it
	 * must be at least as long as words.
	 */
	private List<Integer> isRecited;
	
	private Context context;
	
	/**
	 * Easemob user name that receives every command sent from this adapter.
	 */
	private String easemobName;
	
	/**
	 * Receives a message for each mark sent successfully, and also runs the refresh after a failed
	 * send.
	 */
	private Handler myHandler;
	
	/**
	 * Fixed for the adapter's life, so all rows take the same branch in getView; the hidden and
	 * disabled views set in the student branch are never undone, which relies on this.
	 */
	private boolean isStudent;
	
	public ReciteWordListAdapter(Context context, List<Word> words, List<Integer> isRecited, String easemobName, Handler myHandler, boolean isStudent) {
		this.words = words;
		this.context = context;
		this.isRecited = isRecited;
		this.easemobName = easemobName;
		this.myHandler = myHandler;
		this.isStudent = isStudent;
	}
	
	@Override
	public int getCount() {
		return words.size();
	}
	
	/**
	 * A replacement list must keep the same order as isRecited.
	 */
	public List<Word> getWords() {
		return words;
	}

	public void setWords(List<Word> words) {
		this.words = words;
	}

	@Override
	public Object getItem(int position) {
		return words.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	//优化代码，提高运行效率，减少资源浪费
    class ViewHolder
    {
        TextView englishView;
        
        TextView chineseView;
        
        TextView propertyView;
        
        LinearLayout correntLayout;
        
        ImageButton unfamiliarButton;
        
        ImageButton wrongButton;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Word word = words.get(position);
		LayoutInflater inflater = LayoutInflater.from(context);
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recite_word_item, null);	
			holder = new ViewHolder();
			
			holder.englishView = (TextView) convertView.findViewById(R.id.text_english);
			holder.chineseView = (TextView) convertView.findViewById(R.id.text_chinese);
			holder.propertyView = (TextView) convertView.findViewById(R.id.text_property);
			holder.correntLayout = (LinearLayout) convertView.findViewById(R.id.ll_center);
			holder.unfamiliarButton = (ImageButton) convertView.findViewById(R.id.btn_unfamiliar);
			holder.wrongButton = (ImageButton) convertView.findViewById(R.id.btn_wrong);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.englishView.setText(word.getEnglish());
		// Looked up on every bind rather than kept in the holder.
		RelativeLayout topLayout = (RelativeLayout) convertView.findViewById(R.id.rl_top);
		if (isStudent) {
			holder.chineseView.setVisibility(View.INVISIBLE);
			holder.propertyView.setVisibility(View.INVISIBLE);
			// Disabled so taps on the center area send no marks; the two buttons are removed
			// altogether.
			holder.correntLayout.setEnabled(false);
			holder.unfamiliarButton.setVisibility(View.GONE);
			holder.wrongButton.setVisibility(View.GONE);
			
			int recitedState = isRecited.get(position);
			// Waiting and correct both show white, error red and unfamiliar orange; any other code
			// keeps the bar's current color.
			switch (recitedState) {
			case ReciteState.WAIT_RECITING:
			case ReciteState.CORRECT:
				topLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
				break;
			case ReciteState.ERROR:
				topLayout.setBackgroundColor(context.getResources().getColor(R.color.red));
				break;
			case ReciteState.UNFAMILIAR:
				topLayout.setBackgroundColor(context.getResources().getColor(R.color.orange));
				break;
			default:break;
			}
		}else {
			holder.chineseView.setText(word.getChinese());
			holder.propertyView.setText(word.getProperty());
			int recitedState = isRecited.get(position);
			// Button art mirrors the state: error checks only the wrong button, unfamiliar only
			// the unfamiliar one, and waiting and correct check neither.
			switch (recitedState) {
			case ReciteState.WAIT_RECITING:
			case ReciteState.CORRECT:
				holder.unfamiliarButton.setBackgroundResource(R.drawable.unfamiliar_unchecked);
				holder.wrongButton.setBackgroundResource(R.drawable.error_unchecked);
				break;
			case ReciteState.ERROR:
				holder.unfamiliarButton.setBackgroundResource(R.drawable.unfamiliar_unchecked);
				holder.wrongButton.setBackgroundResource(R.drawable.error_checked);
				break;
			case ReciteState.UNFAMILIAR:
				holder.unfamiliarButton.setBackgroundResource(R.drawable.unfamiliar_checked);
				holder.wrongButton.setBackgroundResource(R.drawable.error_unchecked);
				break;
			default:break;
			}
		}
		
		// A new listener per bind fixes the current position, so a recycled row reports the word
		// it now shows.
		MyOnClickListener myOnClickListener = new MyOnClickListener(position);
		holder.correntLayout.setOnClickListener(myOnClickListener);
		// Each clickable view carries the holder as its tag so onClick can restyle both buttons of
		// its row.
		holder.correntLayout.setTag(holder);
		holder.unfamiliarButton.setOnClickListener(myOnClickListener);
		holder.unfamiliarButton.setTag(holder);
		holder.wrongButton.setOnClickListener(myOnClickListener);
		holder.wrongButton.setTag(holder);
		
		return convertView;
	}

	/**
	 * Maps a tap to an action by view id: center area to "correct", unfamiliar button to
	 * "unfamiliar", wrong button to "wrong".
	 */
	private class MyOnClickListener implements View.OnClickListener{
		
		private int position;
		
		public MyOnClickListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// Buttons change look at once, before sending. If the send fails, myHandler gets no
			// message and the row is redrawn from the recorded state.
			ViewHolder holder = (ViewHolder)v.getTag();
			// The position goes in as decimal text; sendMessage copies every entry into the
			// message attributes and parses this one back.
			Map<String, String> m = new HashMap<String, String>();
			m.put("position", String.valueOf(position));
			switch (v.getId()) {
			case R.id.btn_unfamiliar:
				holder.unfamiliarButton.setBackgroundResource(R.drawable.unfamiliar_checked);
				holder.wrongButton.setBackgroundResource(R.drawable.error_unchecked);
				sendMessage("unfamiliar", m);
				break;
			case R.id.btn_wrong:
				holder.unfamiliarButton.setBackgroundResource(R.drawable.unfamiliar_unchecked);
				holder.wrongButton.setBackgroundResource(R.drawable.error_checked);
				sendMessage("wrong", m);
				break;
			case R.id.ll_center:
				holder.unfamiliarButton.setBackgroundResource(R.drawable.unfamiliar_unchecked);
				holder.wrongButton.setBackgroundResource(R.drawable.error_unchecked);
				sendMessage("correct", m);
				break;
			default:break;
			}
		}
		
	}
	/**
	 * 通过环信发送命令消息，成功后通知myHandler
	 * @param action
	 * @param attributes
	 */
	private void sendMessage(final String action, Map<String, String> attributes) {
		//创建命令消息实例
		EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		//自定义命令类型,一般用“action”关键字，然后通过设置不同的值来做区分命令
		CmdMessageBody cmdBody = new CmdMessageBody(action);
		
		// Attributes must contain "position" as a decimal integer; it is parsed below and returned
		// through myHandler.
		String positionStr = attributes.get("position");
		
		//easemobName为接收者
		cmdMsg.setReceipt(easemobName);
		
		//消息的附加属性
		Iterator<String> it = attributes.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			String value = attributes.get(key);
			cmdMsg.setAttribute(key, value);
		}
		
		//消息体
		cmdMsg.addBody(cmdBody);
		final int position = Integer.parseInt(positionStr);
				
		//发送给对方
		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				// what encodes the action, with correct 0, unfamiliar 1 and wrong 2, and arg1
				// carries the row position; e.g. "wrong" on row 3 gives what 2 and arg1 3.
				Message m = myHandler.obtainMessage();
				m.arg1 = position;
				if (action.equals("correct")) {
					m.what = 0;
				}else if (action.equals("unfamiliar")) {
					m.what = 1;
				}else if (action.equals("wrong")) {
					m.what = 2;
				}
				m.sendToTarget();
			}
			
			@Override
			public void onProgress(int arg0, String arg1) {
			}
			
			@Override
			public void onError(int arg0, String arg1) {
				// Not sent: the row goes back to the state recorded for it.
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						// Run through myHandler.post so the refresh and toast happen on that
						// handler's thread, not on the send callback's.
						notifyDataSetChanged();
						NotificationUtils.showToast(context, "标记发送失败，请重试");
					}
				});
			}
		});
	}
	
}
