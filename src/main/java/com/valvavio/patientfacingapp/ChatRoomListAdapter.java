/*
 * Binds a list of string maps to chat rows. Every row inflates one layout that holds every message
 * kind, and the map's "Type" value decides which sub-layout is visible and what it shows. Self,
 * BookApt, ShowRecord, OrderMed, BookAptDocList, DelayIntimate and Error are matched one after
 * another, and each match sets the visibility of all five sub-layouts. Values the click handlers
 * need later, such as ids and prices, are written into the row's TextViews while binding and read
 * back when the row is tapped. Taps either start BookSlotActivity, ConfirmOrderActivity or
 * MedicineOrderConfirmActivity, or call back into the AssistanceTabActivity passed to the
 * constructor.
 */
package com.valvavio.patientfacingapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class ChatRoomListAdapter extends BaseAdapter {

    /**
     * Host activity: inflates rows, resolves colours, starts the follow-up activities, and its
     * simple class name changes what getView shows.
     */
    private Activity activity;
    /**
     * One map per row, indexed by list position; the constructor stores the caller's list itself,
     * so later changes to it are what getCount and getView read.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Each adapter keeps the inflater of its own activity.
     */
    private LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    /**
     * Receives the cancelAppt, getAiRequest and getDocDetail calls made from row click listeners.
     */
    private AssistanceTabActivity fragment;

    /**
     * Only stores references and fetches the inflater once; nothing is bound until getView runs.
     */
    public ChatRoomListAdapter(Activity a, ArrayList<HashMap<String, String>> d, AssistanceTabActivity fragment) {

        activity = a;
        data = d;
        this.fragment = fragment;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * One row per map, read from the live list on every call.
     */
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the boxed position itself rather than the row's map.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * The id is the position, so an id follows the slot in the list, not the message, when the
     * list is reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Recycles or inflates the combined row, resets the shared pieces, then runs each Type check
     * in turn and finally installs a click listener that acts on the same Type. A Type matching
     * none of the checks leaves visibility exactly as the recycled row had it.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        final View vi;

        // Android passes back a row built earlier by this adapter, so every view state below must
        // be set explicitly or it keeps the previous item's value.
        if (convertView == null) {
            // With a null parent the root's layout_* attributes from XML are not applied; the list
            // supplies default params when the row is attached.
            vi = inflater.inflate(R.layout.chat_message_row, null);
        } else {
            vi = convertView;
        }

        // Lookups run on every bind with no holder cache; every row carries the views of all
        // message kinds.
        TextView selfMsg = (TextView) vi.findViewById(R.id.chatMessageSelfMsg);
        final TextView selfTime = (TextView) vi.findViewById(R.id.chatMessageSelfTime);
        ImageView selfReadStatus = (ImageView) vi.findViewById(R.id.chatMessageSelfReadStatus);

        // Several of these TextViews (id, service id, minutes per use, common service id) serve as
        // per-row storage that the click listener reads back.
        final TextView apptType = (TextView) vi.findViewById(R.id.chatMessageApptType);
        final TextView apptPrice = (TextView) vi.findViewById(R.id.chatMessageApptPrice);
        final TextView apptSlot = (TextView) vi.findViewById(R.id.chatMessageApptSlot);
        final TextView apptEndTime = (TextView) vi.findViewById(R.id.chatMessageApptEndTime);
        final TextView apptTime = (TextView) vi.findViewById(R.id.chatMessageApptTime);
        final TextView apptId = (TextView) vi.findViewById(R.id.chatMessageApptId);
        final TextView apptMinPerUse = (TextView) vi.findViewById(R.id.chatMessageApptMinPerUse);
        ImageView readStatus = (ImageView) vi.findViewById(R.id.chatMessageReadStatus);
        final TextView apptServiceId = (TextView) vi.findViewById(R.id.chatMessageApptServiceId);
        final TextView apptCommonServiceId = (TextView) vi.findViewById(R.id.chatMessageApptCommonServiceId);

        final TextView recordPrimaryField = (TextView) vi.findViewById(R.id.chatMessageRecordPrimaryField);
        final TextView recordPrimaryKey = (TextView) vi.findViewById(R.id.chatMessageRecordPrimaryKey);
        final TextView recordSecondaryField = (TextView) vi.findViewById(R.id.chatMessageRecordSecondaryField);
        final TextView recordSecondaryKey = (TextView) vi.findViewById(R.id.chatMessageRecordSecondaryKey);
        final TextView recordTernaryField = (TextView) vi.findViewById(R.id.chatMessageRecordTernaryField);
        final TextView recordTernaryKey = (TextView) vi.findViewById(R.id.chatMessageRecordTernaryKey);

        final RelativeLayout messageLayout = (RelativeLayout) vi.findViewById(R.id.chatMessageLayout);
        RelativeLayout selfLayout = (RelativeLayout) vi.findViewById(R.id.chatMessageSelfLayout);
        final RelativeLayout bookApptLayout = (RelativeLayout) vi.findViewById(R.id.chatMessageBookApptLayout);
        final RelativeLayout recordLayout = (RelativeLayout) vi.findViewById(R.id.chatMessageRecordLayout);
        final RelativeLayout orderMedLayout = (RelativeLayout) vi.findViewById(R.id.chatMessageOrderMedLayout);
        final RelativeLayout delayIntimateLayout = (RelativeLayout) vi.findViewById(R.id.chatMessageDelayIntimateLayout);

        final TextView orderMedPrimaryValue = (TextView) vi.findViewById(R.id.chatMessageOrderMedPrimaryValue);
        final TextView orderMedSecondaryValue = (TextView) vi.findViewById(R.id.chatMessageOrderMedSecondaryValue);
        final TextView orderMedTernaryValue = (TextView) vi.findViewById(R.id.chatMessageOrderMedTernaryValue);

        final TextView orderMedPrimaryFields = (TextView) vi.findViewById(R.id.chatMessageOrderMedPrimaryFields);
        final TextView orderMedSecondaryFields = (TextView) vi.findViewById(R.id.chatMessageOrderMedSecondaryFields);
        final TextView orderMedTernaryFields = (TextView) vi.findViewById(R.id.chatMessageOrderMedTernaryFields);
        final TextView orderMedTopText = (TextView) vi.findViewById(R.id.chatMessageOrderMedTopText);

        // Order fields held only so the OrderMed click can copy them into
        // MedicineOrderConfirmActivity extras.
        final TextView orderMedRecordId = (TextView) vi.findViewById(R.id.chatMessageOrderMedRecordId);
        final TextView orderMedAddressId = (TextView) vi.findViewById(R.id.chatMessageOrderMedAddressId);
        final TextView orderMedAddress = (TextView) vi.findViewById(R.id.chatMessageOrderMedAddress);
        final TextView orderMedContactPerson = (TextView) vi.findViewById(R.id.chatMessageOrderMedContactPerson);
        final TextView orderMedContactNo = (TextView) vi.findViewById(R.id.chatMessageOrderMedContactNo);
        final TextView orderMedRecordImg = (TextView) vi.findViewById(R.id.chatMessageOrderMedRecordImg);

        final TextView delayIntimateTopText = (TextView) vi.findViewById(R.id.chatMessageDelayIntimateTopText);
        final Button delayIntimateInform = (Button) vi.findViewById(R.id.chatMessageDelayIntimateInform);
        final Button delayIntimateCancelAppt = (Button) vi.findViewById(R.id.chatMessageDelayIntimateCancelAppt);

        final LinearLayout ll4Layout = (LinearLayout) vi.findViewById(R.id.ll4);
        final LinearLayout ll7Layout = (LinearLayout) vi.findViewById(R.id.ll7);

        final LinearLayout ll5Layout = (LinearLayout) vi.findViewById(R.id.ll5);
        final LinearLayout ll6Layout = (LinearLayout) vi.findViewById(R.id.ll6);

        TextView primaryField = (TextView) vi.findViewById(R.id.chatMessageRecordPrimaryFields);
        TextView secondaryField = (TextView) vi.findViewById(R.id.chatMessageRecordSecondaryFields);

        // Reset before the Type checks because a recycled booking row may have left them visible;
        // only BookApt subtype "2" and BookAptDocList turn them on again.
        ll5Layout.setVisibility(View.GONE);
        ll6Layout.setVisibility(View.GONE);

        primaryField.setVisibility(View.GONE);
        secondaryField.setVisibility(View.GONE);

        // ll4 gets fresh params with weight 0.33 on every bind, undoing any layout change a
        // previous use of the row made.
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        l.weight = 0.33f;
        ll4Layout.setLayoutParams(l);

        // Fresh params so ll7 fills its RelativeLayout parent with no rules inherited from earlier
        // binds.
        RelativeLayout.LayoutParams l7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        ll7Layout.setLayoutParams(l7);

        // Every item must contain "Type", since each branch below calls equalsIgnoreCase on it.
        HashMap<String, String> item = data.get(position);

        // Matches by simple class name, so both time fields are hidden for any activity class
        // called MainActivity; nothing in getView sets them visible again.
        if(activity.getClass().getSimpleName().equalsIgnoreCase("MainActivity")) {
            apptTime.setVisibility(View.GONE);
            selfTime.setVisibility(View.GONE);
        }

        // Own message. ChatMessage must be non-empty because substring(0, 1) needs one character;
        // "hello" is shown as "Hello".
        if(item.get("Type").equalsIgnoreCase("Self")) {
            selfMsg.setText(item.get("ChatMessage").substring(0, 1).toUpperCase() + item.get("ChatMessage").substring(1));
            selfMsg.setTextColor(Color.WHITE);

            selfTime.setText(item.get("ChatTime"));
            selfTime.setTextColor(Color.WHITE);

            // New params each time so RIGHT_OF is only present when the read icon is shown below.
            RelativeLayout.LayoutParams selfTimel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            selfTimel.addRule(RelativeLayout.BELOW, selfMsg.getId());

            // Read ticks only appear in ChatViewActivity; elsewhere the icon keeps whatever
            // visibility the layout or an earlier Error bind left.
            if(activity.getClass().getSimpleName().equalsIgnoreCase("ChatViewActivity")) {

                selfReadStatus.setVisibility(View.VISIBLE);
                selfTimel.addRule(RelativeLayout.RIGHT_OF, selfReadStatus.getId());
                String read = item.get("ChatRead");

                // Starts from the grey single tick so a recycled row that showed a double tick is
                // reset; ChatRead must be present, since equalsIgnoreCase is called on it.
                selfReadStatus.setColorFilter(vi.getResources().getColor(R.color.colorIconDefault), PorterDuff.Mode.SRC_IN);
                selfReadStatus.setImageDrawable(vi.getResources().getDrawable(R.drawable.ic_tick));

                // Exactly "1" (any case does not matter for a digit) upgrades to the green double
                // tick; any other value keeps the single tick.
                if(read.equalsIgnoreCase("1")) {
                    selfReadStatus.setImageDrawable(vi.getResources().getDrawable(R.drawable.ic_double_tick));
                    selfReadStatus.setColorFilter(vi.getResources().getColor(R.color.colorSuccess), PorterDuff.Mode.SRC_IN);
                }
            }
            selfTime.setLayoutParams(selfTimel);

            // Own messages align to the end with margins end 20, start 80, top 10 (pixels); the
            // other kinds mirror this with start 20 and end 80.
            RelativeLayout.LayoutParams l4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            l4.addRule(RelativeLayout.ALIGN_PARENT_END);
            l4.setMarginEnd(20);
            l4.setMarginStart(80);
            l4.topMargin = 10;
            messageLayout.setLayoutParams(l4);

            // The colour filter is re-applied on every bind, replacing whatever tint the previous
            // message kind put on this background.
            Drawable unwrappedDrawable = messageLayout.getBackground();
            unwrappedDrawable.setColorFilter(new PorterDuffColorFilter(activity.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY));
            messageLayout.setBackground(unwrappedDrawable);
            selfLayout.setVisibility(View.VISIBLE);
            bookApptLayout.setVisibility(View.GONE);
            recordLayout.setVisibility(View.GONE);
            orderMedLayout.setVisibility(View.GONE);
            delayIntimateLayout.setVisibility(View.GONE);
        }

        // Every BookApt item must carry BookAptChatSubType, because the check below calls a method
        // on it.
        if(item.get("Type").equalsIgnoreCase("BookApt")) {

            bookApptLayout.setVisibility(View.VISIBLE);
            recordLayout.setVisibility(View.GONE);
            orderMedLayout.setVisibility(View.GONE);
            selfLayout.setVisibility(View.GONE);
            delayIntimateLayout.setVisibility(View.GONE);

            // Only subtype "2" fills the booking card. Other subtypes just show the booking layout
            // alone.
            if(item.get("BookAptChatSubType").equalsIgnoreCase("2")) {

                // The capitalised type is what the click listener compares with "Instant Video",
                // "Chat" and "Video"; those checks ignore case.
                apptType.setText(item.get("BookAptChatMessage").substring(0, 1).toUpperCase() + item.get("BookAptChatMessage").substring(1));
                apptType.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                apptSlot.setVisibility(View.VISIBLE);
                apptPrice.setVisibility(View.VISIBLE);

                // Id and service id are stored in the row so the click listener can put them into
                // intent extras.
                apptId.setText(item.get("BookAptId"));
                apptServiceId.setText(item.get("BookAptServiceId"));

                // BookApptTime, with that spelling, is a separate key from the BookAptChat* keys
                // used below.
                apptTime.setText(item.get("BookApptTime"));
                apptMinPerUse.setText(item.get("BookAptMinPerUse"));
                apptCommonServiceId.setText(item.get("CommonServiceId"));

                ll5Layout.setVisibility(View.VISIBLE);
                ll6Layout.setVisibility(View.VISIBLE);

                primaryField.setVisibility(View.VISIBLE);
                secondaryField.setVisibility(View.VISIBLE);

                // Places the time under the slot; ShowRecord replaces these params with its own
                // rule on recycled rows.
                RelativeLayout.LayoutParams l3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                l3.addRule(RelativeLayout.BELOW, apptSlot.getId());
                apptTime.setLayoutParams(l3);

                RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                l1.addRule(RelativeLayout.ALIGN_PARENT_START);
                l1.setMarginStart(20);
                l1.setMarginEnd(80);
                l1.topMargin = 10;
                Drawable unwrappedDrawable = messageLayout.getBackground();
                unwrappedDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#ECEFF1"), PorterDuff.Mode.MULTIPLY));
                messageLayout.setBackground(unwrappedDrawable);

                messageLayout.setLayoutParams(l1);

                // The end slot is kept in apptEndTime, which the click listener splits on a space
                // just like the slot text.
                apptPrice.setText(item.get("BookAptChatPrice"));
                apptSlot.setText(item.get("BookAptChatSlot"));
                apptEndTime.setText(item.get("BookAptChatEndSlot"));

                // Labels for the two visible columns; BookAptDocList writes "Name" and
                // "Specialist" into the same views.
                primaryField.setText("Type");
                secondaryField.setText("Price");

                // Repeats the visibility set at the start of this branch, so the subtype "2" card
                // ends in the same state.
                bookApptLayout.setVisibility(View.VISIBLE);
                recordLayout.setVisibility(View.GONE);
                orderMedLayout.setVisibility(View.GONE);
                selfLayout.setVisibility(View.GONE);
                delayIntimateLayout.setVisibility(View.GONE);
            }
        }

        // Fills three label/value pairs straight from the map; missing keys pass null to setText.
        if(item.get("Type").equalsIgnoreCase("ShowRecord")) {

            bookApptLayout.setVisibility(View.GONE);
            recordLayout.setVisibility(View.VISIBLE);

            recordPrimaryField.setText(item.get("RecordPrimaryField"));
            recordPrimaryKey.setText(item.get("RecordPrimary"));
            recordSecondaryField.setText(item.get("RecordSecondaryField"));
            recordSecondaryKey.setText(item.get("RecordSecondary"));
            recordTernaryField.setText(item.get("RecordTernaryField"));
            recordTernaryKey.setText(item.get("RecordTernary"));

            // ll1 is looked up only here because only the record card anchors the time under it.
            LinearLayout ll1Layout = (LinearLayout) vi.findViewById(R.id.ll1);

            RelativeLayout.LayoutParams l3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            l3.addRule(RelativeLayout.BELOW, ll1Layout.getId());
            apptTime.setLayoutParams(l3);

            RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            l1.addRule(RelativeLayout.ALIGN_PARENT_START);
            l1.setMarginStart(20);
            l1.setMarginEnd(80);
            l1.topMargin = 10;
            Drawable unwrappedDrawable = messageLayout.getBackground();
            unwrappedDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#ECEFF1"), PorterDuff.Mode.MULTIPLY));
            messageLayout.setBackground(unwrappedDrawable);

            messageLayout.setLayoutParams(l1);

            bookApptLayout.setVisibility(View.GONE);
            recordLayout.setVisibility(View.VISIBLE);
            orderMedLayout.setVisibility(View.GONE);
            selfLayout.setVisibility(View.GONE);
            delayIntimateLayout.setVisibility(View.GONE);
        }

        // OrderType must be present, since the "Last" check calls equalsIgnoreCase on it;
        // TernaryVal must be present for the check below.
        if(item.get("Type").equalsIgnoreCase("OrderMed")) {

            String type = item.get("OrderType");

            orderMedPrimaryValue.setText(item.get("PrimaryVal"));

            orderMedSecondaryValue.setText(item.get("SecondaryVal"));

            // An empty TernaryVal shows "NA". For "Last" orders the status switch below overwrites
            // any other value.
            if(item.get("TernaryVal").equalsIgnoreCase("")) {
                orderMedTernaryValue.setText("NA");
            }else {
                orderMedTernaryValue.setText(item.get("TernaryVal"));
            }

            orderMedTopText.setText(item.get("OrderTopText"));

            // These are stored only for the click listener, which forwards them unchanged
            // (RecordImg trimmed) to MedicineOrderConfirmActivity.
            orderMedRecordId.setText(item.get("OrderRecordId"));
            orderMedAddressId.setText(item.get("OrderAddId"));
            orderMedAddress.setText(item.get("OrderAdd"));
            orderMedContactPerson.setText(item.get("OrderContactPerson"));
            orderMedContactNo.setText(item.get("OrderContactNumber"));
            orderMedRecordImg.setText(item.get("OrderRecordImg"));

            // Only "Last" orders relabel the columns and decode date and status; other order types
            // keep whatever labels the layout or a previous "Last" bind left.
            if(type.equalsIgnoreCase("Last")) {

                orderMedPrimaryFields.setText("Order No.");
                orderMedTernaryFields.setText("Status");

                try {

                    // Reformats SecondaryVal from "yyyy-MM-dd HH:mm:ss" to day/month/year, a line
                    // break, then hours and minutes. If parsing fails the raw SecondaryVal set
                    // earlier stays.
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(item.get("SecondaryVal"));
                    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy \nHH:mm");
                    String d = dateFormat.format(date);
                    orderMedSecondaryValue.setText(d);

                }catch(Exception e) {
                    e.printStackTrace();
                }

                // In the "Last" case TernaryVal must parse as an integer. The empty value keeps the
                // "NA" set above, and values outside 0 to 11 keep the raw number set earlier.
                int ternaryValue = item.get("TernaryVal").equalsIgnoreCase("") ? -1 : Integer.parseInt(item.get("TernaryVal"));

                // Status codes map one to one to labels; for example TernaryVal "5" parses to 5
                // and shows "Out For Delivery", while -1 from an empty value matches no case.
                switch (ternaryValue) {
                    case 0 :
                        orderMedTernaryValue.setText("Request Placed");
                        break;
                    case 1 :
                        orderMedTernaryValue.setText("Order Seen");
                        break;
                    case 2 :
                        orderMedTernaryValue.setText("Order Accepted");
                        break;
                    case 3 :
                        orderMedTernaryValue.setText("Order Decline");
                        break;
                    case 4 :
                        orderMedTernaryValue.setText("Order Expired");
                        break;
                    case 5 :
                        orderMedTernaryValue.setText("Out For Delivery");
                        break;
                    case 6 :
                        orderMedTernaryValue.setText("Order Reschedule");
                        break;
                    case 7 :
                        orderMedTernaryValue.setText("Order Cancelled");
                        break;
                    case 8 :
                        orderMedTernaryValue.setText("Order Delivered");
                        break;
                    case 9 :
                        orderMedTernaryValue.setText("Delivery Failed");
                        break;
                    case 10 :
                        orderMedTernaryValue.setText("Delivery Refused");
                        break;
                    case 11 :
                        orderMedTernaryValue.setText("Cancelled By You");
                        break;
                }

            }

                // All order types, "Last" or not, share this left-aligned grey card.
                RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                l1.addRule(RelativeLayout.ALIGN_PARENT_START);
                l1.setMarginStart(20);
                l1.setMarginEnd(80);
                l1.topMargin = 10;
                Drawable unwrappedDrawable = messageLayout.getBackground();
                unwrappedDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#ECEFF1"), PorterDuff.Mode.MULTIPLY));
                messageLayout.setBackground(unwrappedDrawable);

                messageLayout.setLayoutParams(l1);

                bookApptLayout.setVisibility(View.GONE);
                recordLayout.setVisibility(View.GONE);
                orderMedLayout.setVisibility(View.VISIBLE);
                selfLayout.setVisibility(View.GONE);
                delayIntimateLayout.setVisibility(View.GONE);

        }

        // Reuses the booking card for a doctor entry: apptType holds the capitalised name,
        // apptPrice the specialty, and the slot and ll6 column stay hidden.
        if(item.get("Type").equalsIgnoreCase("BookAptDocList")) {

            // BookAptDocName must be non-empty for substring(0, 1).
            apptType.setText(item.get("BookAptDocName").substring(0, 1).toUpperCase() + item.get("BookAptDocName").substring(1));
            apptType.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            apptSlot.setVisibility(View.GONE);
            apptPrice.setVisibility(View.VISIBLE);

            // Stored so the click listener can pass the doctor id to getDocDetail.
            apptId.setText(item.get("BookAptDocId"));
            apptPrice.setText(item.get("BookAptDocSpec"));

            primaryField.setText("Name");
            secondaryField.setText("Specialist");

            ll5Layout.setVisibility(View.VISIBLE);
            ll6Layout.setVisibility(View.GONE);

            primaryField.setVisibility(View.VISIBLE);
            secondaryField.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            l1.addRule(RelativeLayout.ALIGN_PARENT_START);
            l1.setMarginStart(20);
            l1.setMarginEnd(80);
            l1.topMargin = 10;
            Drawable unwrappedDrawable = messageLayout.getBackground();
            unwrappedDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#ECEFF1"), PorterDuff.Mode.MULTIPLY));
            messageLayout.setBackground(unwrappedDrawable);

            messageLayout.setLayoutParams(l1);

            bookApptLayout.setVisibility(View.VISIBLE);
            recordLayout.setVisibility(View.GONE);
            orderMedLayout.setVisibility(View.GONE);
            selfLayout.setVisibility(View.GONE);
            delayIntimateLayout.setVisibility(View.GONE);

        }

        // ChatMessage must be non-empty here as well, for the capitalisation.
        if(item.get("Type").equalsIgnoreCase("DelayIntimate")) {
            delayIntimateTopText.setText(item.get("ChatMessage").substring(0, 1).toUpperCase() + item.get("ChatMessage").substring(1));

            // The cancel button is tinted with the danger colour using SRC_IN, which replaces the
            // background's own colours while keeping its shape.
            Drawable box = delayIntimateCancelAppt.getBackground();
            box.setColorFilter(new PorterDuffColorFilter(activity.getResources().getColor(R.color.colorDanger), PorterDuff.Mode.SRC_IN));
            delayIntimateCancelAppt.setBackground(box);

            // Status "1" hides both buttons; any other status shows them again, which matters when
            // a recycled row had them hidden.
            if(item.get("ChatStatus").equalsIgnoreCase("1")) {
                delayIntimateInform.setVisibility(View.GONE);
                delayIntimateCancelAppt.setVisibility(View.GONE);
            }else {
                delayIntimateInform.setVisibility(View.VISIBLE);
                delayIntimateCancelAppt.setVisibility(View.VISIBLE);
            }

            RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            l1.addRule(RelativeLayout.ALIGN_PARENT_START);
            l1.setMarginStart(20);
            l1.setMarginEnd(80);
            l1.topMargin = 10;
            Drawable unwrappedDrawable = messageLayout.getBackground();
            unwrappedDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#ECEFF1"), PorterDuff.Mode.MULTIPLY));
            messageLayout.setBackground(unwrappedDrawable);

            messageLayout.setLayoutParams(l1);

            // Copied into finals so the anonymous listeners below can capture this item's values.
            final String delayAmt = item.get("DelayAmt");
            final String delayUnit = item.get("DelayUnit");
            final String apptIds = item.get("DelayApptIds");

            // The amount is spliced in as a raw JSON number and the unit as a quoted string. The
            // string is parsed only on click, and any parse error there is only printed.
            final String intimateStr = "{\"result\":{\"parameters\":{\"Delay\":\"late\",\"appointment\":\"\",\"intimate\":\"inform\",\"appointments-type\":\"\",\"duration\":{\"amount\":"+delayAmt+",\"unit\":\""+delayUnit+"\"},\"type\":\"delay_intimation\"}}}";

            // setOnClickListener replaces any listener an earlier bind set, so each button acts on
            // the current item's appointment ids.
            delayIntimateCancelAppt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{

                        // Passes the DelayApptIds text as given; anything thrown is printed and
                        // the tap does nothing more.
                        fragment.cancelAppt(apptIds);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            delayIntimateInform.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{

                        // Parsed on each tap. With DelayAmt "15" the duration object reads
                        // "amount":15; a non-numeric amount makes the string invalid JSON, so
                        // getAiRequest is not called.
                        JSONObject dataJson = new JSONObject(intimateStr);

                        fragment.getAiRequest(dataJson);

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            bookApptLayout.setVisibility(View.GONE);
            recordLayout.setVisibility(View.GONE);
            orderMedLayout.setVisibility(View.GONE);
            selfLayout.setVisibility(View.GONE);
            delayIntimateLayout.setVisibility(View.VISIBLE);

        }

        // Uses the Self views but left-aligned on grey, with primary-coloured text, black time and
        // no read icon; ChatMessage must be non-empty.
        if(item.get("Type").equalsIgnoreCase("Error")) {
            selfMsg.setText(item.get("ChatMessage").substring(0, 1).toUpperCase() + item.get("ChatMessage").substring(1));
            selfMsg.setTextColor(activity.getResources().getColor(R.color.colorPrimary));

            selfTime.setText(item.get("ChatTime"));
            selfTime.setTextColor(Color.BLACK);

            RelativeLayout.LayoutParams selfTimel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            selfTimel.addRule(RelativeLayout.BELOW, selfMsg.getId());
            selfTime.setLayoutParams(selfTimel);

            selfReadStatus.setVisibility(View.GONE);

            RelativeLayout.LayoutParams l4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            l4.addRule(RelativeLayout.ALIGN_PARENT_START);
            l4.setMarginStart(20);
            l4.setMarginEnd(80);
            l4.topMargin = 10;
            Drawable unwrappedDrawable = messageLayout.getBackground();
            unwrappedDrawable.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#ECEFF1"), PorterDuff.Mode.MULTIPLY));
            messageLayout.setBackground(unwrappedDrawable);
            messageLayout.setLayoutParams(l4);
            bookApptLayout.setVisibility(View.GONE);
            recordLayout.setVisibility(View.GONE);
            orderMedLayout.setVisibility(View.GONE);
            selfLayout.setVisibility(View.VISIBLE);
            delayIntimateLayout.setVisibility(View.GONE);
        }

        // Captured at bind time so the listener branches on the Type this row was last bound with.
        final String type = item.get("Type");

        // Installed on every row, replacing the previous listener; v is the row itself, so its
        // findViewById calls return the same views filled above.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                if(type.equalsIgnoreCase("BookApt")) {

                    // Only "Instant Video", matched case-insensitively, goes to slot picking; the
                    // minutes-per-use text is sent as slot_saas_id.
                    if(((TextView) v.findViewById(R.id.chatMessageApptType)).getText().toString().equalsIgnoreCase("Instant Video")) {

                        Intent intent = new Intent(activity, BookSlotActivity.class);
                        intent.putExtra("slot_saas_id", ((TextView) v.findViewById(R.id.chatMessageApptMinPerUse)).getText().toString());
                        intent.putExtra("slot_service_price", ((TextView) v.findViewById(R.id.chatMessageApptPrice)).getText().toString());
                        intent.putExtra("slot_service_name", "Instant Video Consult");

                        intent.putExtra("slot_prod_id", ((TextView) v.findViewById(R.id.chatMessageApptId)).getText().toString());

                        activity.startActivity(intent);
                    }else {

                        // Defaults are the full slot text and today's date in "MMM dd, yyyy"; the
                        // try block overwrites them when the type is not "Chat" and parsing
                        // succeeds.
                        Intent intent = new Intent(activity, ConfirmOrderActivity.class);
                        TextView appt = (TextView) v.findViewById(R.id.chatMessageApptSlot);
                        // The slot and end-slot texts are split on a space into a date part [0]
                        // and a time part [1]. The log call outside the try prints the last part,
                        // which is the whole text when it has no space.
                        String[] slot = appt.getText().toString().split(" ");
                        // Read through the captured apptEndTime rather than v; both refer to the
                        // same row.
                        String[] endSlot = apptEndTime.getText().toString().split(" ");

                        intent.putExtra("time_slot", appt.getText().toString());
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd, yyyy");
                        intent.putExtra("date", simpleDateFormat.format(new Date()));

                        try {
                            if(!((TextView) v.findViewById(R.id.chatMessageApptType)).getText().toString().equalsIgnoreCase("Chat")) {

                                // The time is parsed and written back with the 24-hour pattern
                                // HH. The date goes from dd-MM-yyyy to
                                // MMM dd, yyyy, which is the same pattern used for the default
                                // "date" extra.
                                Date d = new SimpleDateFormat("HH:mm").parse(slot[1]);
                                // A time of "9:30" parses and is written back as "09:30".
                                slot[1] = new SimpleDateFormat("HH:mm").format(d);

                                Date d2 = new SimpleDateFormat("dd-MM-yyyy").parse(slot[0]);
                                slot[0] = new SimpleDateFormat("MMM dd, yyyy").format(d2);

                                d = new SimpleDateFormat("HH:mm").parse(endSlot[1]);
                                endSlot[1] = new SimpleDateFormat("HH:mm").format(d);

                                d2 = new SimpleDateFormat("dd-MM-yyyy").parse(endSlot[0]);
                                endSlot[0] = new SimpleDateFormat("MMM dd, yyyy").format(d2);

                                // Reached only when all four parses succeed, so a slot text with
                                // no space or a bad date leaves the defaults and no end_time_slot
                                // extra.
                                intent.putExtra("time_slot", slot[1]);
                                intent.putExtra("end_time_slot", endSlot[1]);
                                intent.putExtra("date", slot[0]);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        Log.d("Slot Time", slot[slot.length - 1]);

                        // For booking cards apptPrice holds BookAptChatPrice, sent as the price
                        // shown.
                        intent.putExtra("price", ((TextView) v.findViewById(R.id.chatMessageApptPrice)).getText().toString());

                        // This TextView shadows the captured type string for the rest of this
                        // block.
                        TextView type = (TextView) v.findViewById(R.id.chatMessageApptType);

                        intent.putExtra("slot_service", type.getText().toString());

                        // "Video" becomes "Video Consult" and "Chat" becomes "Chat Consult"; any
                        // other type is sent as shown.
                        if(type.getText().toString().equalsIgnoreCase("Video")||type.getText().toString().equalsIgnoreCase("Chat"))
                            intent.putExtra("slot_service", type.getText().toString()+" Consult");

                        // Ids come from the TextViews filled during the last bind of this row.
                        intent.putExtra("slot_prod_id", ((TextView) v.findViewById(R.id.chatMessageApptId)).getText().toString());
                        intent.putExtra("slot_service_id", ((TextView) v.findViewById(R.id.chatMessageApptServiceId)).getText().toString());
                        // This parse runs outside any try, so a CommonServiceId that is not an
                        // integer throws on click. An empty one is left out of the intent.
                        if(!apptCommonServiceId.getText().toString().equalsIgnoreCase(""))
                            intent.putExtra("common_serivce_id", Integer.parseInt(apptCommonServiceId.getText().toString()));

                        activity.startActivity(intent);
                    }
                }

                //Order Medicine
                else if(type.equalsIgnoreCase("OrderMed")) {
                    // Copies the stored order fields into extras; RecordImg is trimmed, the others
                    // are sent as they are.
                    Intent intent = new Intent(activity, MedicineOrderConfirmActivity.class);

                    intent.putExtra("RecordId", orderMedRecordId.getText().toString());
                    intent.putExtra("AddressId", orderMedAddressId.getText().toString());
                    intent.putExtra("Address", orderMedAddress.getText().toString());
                    intent.putExtra("Name", orderMedContactPerson.getText().toString());
                    intent.putExtra("Phone", orderMedContactNo.getText().toString());
                    intent.putExtra("RecordImg", orderMedRecordImg.getText().toString().trim());

                    activity.startActivity(intent);
                }

                else if(type.equalsIgnoreCase("ShowRecord")) { }

                else if(type.equalsIgnoreCase("BookAptDocList")) {

                    // Sends the stored doctor id and the capitalised name shown on the card.
                    fragment.getDocDetail(apptId.getText().toString(), apptType.getText().toString());

                }

            }
        });

        // The same view that was passed in is returned when it was recycled, now rebound to this
        // position.
        return vi;
    }

}
