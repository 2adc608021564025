/*
 * Renders one chat's messages in a RecyclerView, using an own-message or other-message layout
 * depending on whether the sender id matches the signed-in user's id from PreferenceServices.
 * Message times are strings in the pattern dd/MM/yy hh:mm:ss a. onBindViewHolder parses them and
 * hands them to the holder's dateFormat, which shows a day header only where a message's day label
 * differs from the one before it. Long-pressing an own message asks for confirmation, flags the
 * message in Firebase under Messages, removes it from the shared list, and rewrites the chat
 * summary in My_Chats from the new last message.
 */
package com.melviza.Adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.melviza.Modal.Pojo.MessageListPojo;
import com.melviza.R;
import com.melviza.Utils.PreferenceServices;
import com.melviza.Utils.Utility;
import com.melviza.View.Activities.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.Viewholder> {
    private Context context;
    private ArrayList<MessageListPojo> messageList;
    /**
     * chatId names the conversation node under Messages and My_Chats, and deleteBy is the child
     * key set to "1" on a message when this user deletes it.
     */
    private String chatId,deleteBy;

    public MessageListAdapter(Context context, ArrayList<MessageListPojo>messageList,String chatId,String deleteBy) {
        this.context = context;
        this.messageList = messageList;
        this.chatId = chatId;
        this.deleteBy = deleteBy;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_row, parent, false);//Inflating the layout
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder viewholder, int position) {
        long finaldate = 0;
        String givenDateString = messageList.get(position).getMessageTime();
        // Locale.US fixes the AM/PM markers, so strings in this pattern parse whatever the device
        // language is.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy hh:mm:ss a", Locale.US);
        try {
            // If parsing throws, dateFormat is skipped for this row and its date header is not
            // updated.
            finaldate =  sdf.parse(givenDateString).getTime();
            Log.e("finaldate", String.valueOf(finaldate));

            viewholder.dateFormat(finaldate, viewholder.txtDate , position , messageList);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The user id is turned into a string by concatenation and compared ignoring case; a match
        // selects the own-message layout. Both layouts get their visibility set every time because
        // holders are recycled.
        if (messageList.get(position).getSenderId().equalsIgnoreCase(""+PreferenceServices.getInstance().getUserProfile().getData().getId())){
            viewholder.otherMsgLyt.setVisibility(View.GONE);
            viewholder.myMsgLyt.setVisibility(View.VISIBLE);
            viewholder.myMessage.setText(messageList.get(position).getMessage());
            // The pattern ends in hh:mm:ss a, which is exactly 11 characters, so the last 11 give
            // the time alone, such as 09:05:00 PM. A string shorter than 11 characters makes
            // substring throw.
            viewholder.myDate.setText(messageList.get(position).getMessageTime().substring(messageList.get(position).getMessageTime().length() - 11)); //12:20:52 AM
        }
        else{
            viewholder.otherMsgLyt.setVisibility(View.VISIBLE);
            viewholder.myMsgLyt.setVisibility(View.GONE);
            viewholder.otherMessage.setText(messageList.get(position).getMessage());
            viewholder.otherDate.setText(messageList.get(position).getMessageTime().substring(messageList.get(position).getMessageTime().length() - 11)); //12:20:52 AM
        }
        // The listener sits on the own-message layout, which is hidden for other people's
        // messages, so only the user's own messages can be long-pressed for deletion. Returning
        // true consumes the long press.
        viewholder.myMsgLyt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Utility.showAlert(context, "Delete Message Alert", "Do you want to delete this Message?", new BaseActivity.AlertCallBack() {
                    @Override
                    public void yes() {
                        // The push key is read before the local remove, because afterwards that
                        // index holds the next message. The remote message is kept and only
                        // flagged with "1" under deleteBy.
                        FirebaseDatabase.getInstance().getReference("Messages").child(chatId).
                                child(messageList.get(position).getPushKey()).child(deleteBy).setValue("1");
                        messageList.remove(position);
                        notifyItemRemoved(position);
                        // Rebinding from the removed index onward refreshes the captured positions
                        // and lets the next row recompute its day header against its new
                        // predecessor.
                        notifyItemRangeChanged(position, messageList.size());
                        HashMap<String, Object> map = new HashMap<>();
                        // The summary takes the text and time of the message now at the end of the
                        // list; when none are left, lastMessage is blanked and messageTime stays
                        // as it was.
                        if (messageList.size()>0){
                            map.put("lastMessage", messageList.get(messageList.size()-1).getMessage());
                            map.put("messageTime", messageList.get(messageList.size()-1).getMessageTime());
                        }
                        else {
                            map.put("lastMessage", "");
                        }
                        // updateChildren changes only these keys under My_Chats, then the user id,
                        // then chatId, and leaves the summary's other fields intact.
                        FirebaseDatabase.getInstance().getReference().child("My_Chats").child(String.valueOf(PreferenceServices.getInstance().getUserProfile().getData().getId()))
                        .child(chatId).updateChildren(map);
                    }

                    @Override
                    public void no() {

                    }
                });
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    class Viewholder extends RecyclerView.ViewHolder {
        LinearLayout myMsgLyt,otherMsgLyt;
        TextView myMessage,otherMessage,myDate,otherDate,txtDate;

        private Viewholder(View itemView) {
            super(itemView);

            myMsgLyt = itemView.findViewById(R.id.my_msgLyt);
            otherMsgLyt = itemView.findViewById(R.id.other_msgLyt);
            myMessage = itemView.findViewById(R.id.my_message);
            otherMessage = itemView.findViewById(R.id.other_message);
            myDate = itemView.findViewById(R.id.my_date);
            otherDate = itemView.findViewById(R.id.other_date);
            txtDate = itemView.findViewById(R.id.txt_date);
        }


        /**
         * Decides the day header for the row at position. Row 0 always shows its label. Any other
         * row builds labels for the previous and current messages in the same way and shows the
         * header only when they differ, so a run of messages from one day gets a single header.
         */
        public void dateFormat(Long date, TextView out, int position, List<MessageListPojo> list) {
            if (position == 0) {
                Calendar smsTime = Calendar.getInstance();
                smsTime.setTimeInMillis(date);
                int year, month, day;
                day = smsTime.get(Calendar.DAY_OF_MONTH);
                month = smsTime.get(Calendar.MONTH);
                year = smsTime.get(Calendar.YEAR);

                Calendar messageDay = Calendar.getInstance();
                messageDay.setTimeInMillis(date);
                Calendar today = Calendar.getInstance();
                // With no locale given, the pattern uses the device default, so full month names
                // follow the device language.
                SimpleDateFormat inFormat = new SimpleDateFormat("dd-MMMM-yyyy");
                // Labels come from the year and the day of the year. The same day gives "Today",
                // the day before in the same year gives "yestraday", and anything else gives
                // dd-MMMM-yyyy. For example, a message from the 14th viewed on the 15th gives
                // "yestraday".
                if (today.get(Calendar.YEAR) == messageDay.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == messageDay.get(Calendar.DAY_OF_YEAR)) {
                    out.setText("Today");
                } else if (today.get(Calendar.YEAR) == messageDay.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) - messageDay.get(Calendar.DAY_OF_YEAR) == 1) {
                    out.setText("yestraday");
                } else if (today.get(Calendar.YEAR) == messageDay.get(Calendar.YEAR)) {
                    out.setText(inFormat.format(date));
                } else {
                    out.setText(inFormat.format(date));
                }
                out.setVisibility(View.VISIBLE);
            } else {
                // The previous time string is read from the list, not from a bound view, so the
                // comparison works even when that row is off screen.
                String last_date = list.get(position - 1).getMessageTime();
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yy hh:mm:ss a", Locale.US);
                long millis1 = 0;
                try {
                    // A failed parse leaves millis1 at 0, and the label is then built from that
                    // time.
                    millis1 = sdf1.parse(last_date).getTime();
                    System.out.println("Date in milli :: " + millis1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar smsTime1 = Calendar.getInstance();
                smsTime1.setTimeInMillis(millis1);
                int year, month, day;
                day = smsTime1.get(Calendar.DAY_OF_MONTH);
                month = smsTime1.get(Calendar.MONTH);
                year = smsTime1.get(Calendar.YEAR);
                Calendar lastMessageDay = Calendar.getInstance();
                lastMessageDay.setTimeInMillis(millis1);
                Calendar todayForLast = Calendar.getInstance();
                SimpleDateFormat inFormat = new SimpleDateFormat("dd-MMMM-yyyy");
                String lastDate ;
                // The same labelling as the row-0 branch, but stored for comparison instead of
                // shown.
                if (todayForLast.get(Calendar.YEAR) == lastMessageDay.get(Calendar.YEAR) && todayForLast.get(Calendar.DAY_OF_YEAR) == lastMessageDay.get(Calendar.DAY_OF_YEAR)) {
                    lastDate = "Today";
                } else if (todayForLast.get(Calendar.YEAR) == lastMessageDay.get(Calendar.YEAR) && todayForLast.get(Calendar.DAY_OF_YEAR) - lastMessageDay.get(Calendar.DAY_OF_YEAR) == 1) {
                    lastDate= "yestraday";
                } else if (todayForLast.get(Calendar.YEAR) == lastMessageDay.get(Calendar.YEAR)) {
                    lastDate= inFormat.format(millis1);
                } else {
                    lastDate= inFormat.format(millis1);
                }


                String current_date = list.get(position ).getMessageTime();

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy hh:mm:ss a", Locale.US);
                long millis = 0;
                try {
                    // This row's time was already parsed in onBindViewHolder and is parsed again
                    // here from the list string.
                    millis = sdf.parse(current_date).getTime();
                    System.out.println("Date in milli :: " + millis);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar smsTime = Calendar.getInstance();
                smsTime.setTimeInMillis(millis);
                int currentYear, currentMonth, currentDay;
                currentDay = smsTime.get(Calendar.DAY_OF_MONTH);
                currentMonth = smsTime.get(Calendar.MONTH);
                currentYear = smsTime.get(Calendar.YEAR);


                Calendar currentMessageDay = Calendar.getInstance();
                currentMessageDay.setTimeInMillis(millis);
                Calendar todayForCurrent = Calendar.getInstance();
                SimpleDateFormat inFormat12 = new SimpleDateFormat("dd-MMMM-yyyy");
                String currentDate;
                if (todayForCurrent.get(Calendar.YEAR) == currentMessageDay.get(Calendar.YEAR) && todayForCurrent.get(Calendar.DAY_OF_YEAR) == currentMessageDay.get(Calendar.DAY_OF_YEAR)) {
                    currentDate = "Today";
                } else if (todayForCurrent.get(Calendar.YEAR) == currentMessageDay.get(Calendar.YEAR) && todayForCurrent.get(Calendar.DAY_OF_YEAR) - currentMessageDay.get(Calendar.DAY_OF_YEAR) == 1) {
                    currentDate= "yestraday";
                } else if (todayForCurrent.get(Calendar.YEAR) == currentMessageDay.get(Calendar.YEAR)) {
                    currentDate= inFormat12.format(millis);
                } else {
                    currentDate= inFormat12.format(millis);
                }


                // Labels are compared as strings, so two "Today" labels or two formatted dates of
                // one day match and the header hides. A previous "yestraday" against a current
                // "Today" differs, so the header shows "Today".
                if (lastDate.equalsIgnoreCase(currentDate)) {
                    out.setVisibility(View.GONE);

                } else {
                    out.setVisibility(View.VISIBLE);
                    out.setText(currentDate);
                }

            }
        }



        /**
         * Asks for confirmation with an AlertDialog and, on yes, writes the user's id under the
         * message's deletedBy child and removes the row locally. Unlike the long-press flow, it
         * leaves the My_Chats summary untouched.
         */
        private void showDeleteMessageAlert(int position) {
            new AlertDialog.Builder(context)
                    .setTitle("Delete Message Alert")
                    .setMessage("Do you want to delete this Message?")

                    // Specifying a listener allows you to take an action before dismissing the dialog.
                    // The dialog is automatically dismissed when a dialog button is clicked.
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                           FirebaseDatabase.getInstance().getReference("Messages").child(chatId).
                                    child(messageList.get(position).getPushKey()).child("deletedBy").setValue(""+PreferenceServices.getInstance().getUserProfile().getData().getId());
                            messageList.remove(position);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, messageList.size());
                        }
                    })

                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }
}
