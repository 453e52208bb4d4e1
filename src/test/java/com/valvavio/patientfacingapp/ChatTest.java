package com.valvavio.patientfacingapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test launches the app against the stubs/ server and uses it as a person would.
 * Rows of the assistant chat, as data.json has them: 0 Self, 1 Error, 2 doctor card, 3 Video,
 * 4 Chat and 5 Instant Video booking cards, 6 record card, 7 last order, 8 new order, 9 delay card.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * A new server per test reads data.json again, so edits one test makes to its data never reach
     * the next.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
    }

    /**
     * Stops at once with no delay, which frees the port for the next test's server.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns the list once a row's visible text starts with shown. It tries up to 200 rounds of
     * running the main looper's pending tasks and sleeping 25 ms, about five seconds. The loop is
     * needed because Volley does the network work on its own threads and only posts the answer to
     * the main looper. The list is the first child of the content view, which holds for both the
     * fragment's list and ChatViewActivity's list.
     */
    static ListView waitFor(Activity activity, String shown) throws Exception {
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int tries = 0; tries < 200; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getCount(); i++) {
                // Rows match by prefix of the joined text. A wanted text that ends in "|", such as
                // "Dr. Meera Rao|", must be a whole first field, while one without it may be just
                // the start of a longer message.
                if (text(row(list, i)).startsWith(shown)) {
                    return list;
                }
            }
            Thread.sleep(25);
        }
        // On timeout the error lists every row's text, one per line, to show what was there
        // instead.
        String all = "";
        for (int i = 0; i < list.getCount(); i++) all += "\n" + text(row(list, i));
        throw new AssertionError("never shown: " + shown + all);
    }

    /**
     * Builds the view anew from the adapter with no view to reuse, so it shows the adapter's
     * current data at that position.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts that a person sees in a view, in layout order, joined by "|". */
    static String text(View view) {
        // A view that is not VISIBLE adds nothing, and neither does anything inside it.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // TextView is checked before ViewGroup, so a Button, being a TextView, adds its label, as
        // in "Inform|Cancel|". An ImageView such as a tick adds nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        String text = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += text(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    private MainActivity activity;

    /**
     * setup() runs the activity up to resumed, which adds the assistant fragment whose view asks
     * the server for the chat; the method then waits for the first row of data.json.
     */
    private ListView start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return waitFor(activity, "Hello, I need a doctor|");
    }

    /**
     * Takes the next intent the activity started and checks that it names screen. Each call uses
     * up one started intent, in order, so the intents of successive clicks are read one by one.
     */
    private Activity open(Class<? extends Activity> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The confirm screens' whole content is one TextView, so its text is the screen.
     */
    private static String screenText(Activity screen) {
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    /**
     * Finds the message bubble and checks that its background is tinted with color in MULTIPLY
     * mode.
     */
    private static RelativeLayout bubble(View row, int color) {
        RelativeLayout bubble = (RelativeLayout) row.findViewById(R.id.chatMessageLayout);
        assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY), bubble.getBackground().getColorFilter());
        return bubble;
    }

    /**
     * The 10 rows are the ten objects of data.json's assistant array. The assistant chat shows no
     * message times, so row 3's text must not contain 09:01.
     */
    @Test
    public void startShowsTheAssistantChatWithoutTimes() throws Exception {
        ListView list = start();

        assertEquals(10, list.getCount());
        assertEquals("Hello, I need a doctor|", text(row(list, 0)));
        assertFalse(text(row(list, 3)).contains("09:01"));
    }

    /**
     * Row 0 is a Self row: its bubble has the primary colour and is pinned to the parent's right,
     * and its text is white.
     */
    @Test
    public void ownMessageIsAnEndAlignedBubbleOfThePrimaryColour() throws Exception {
        View self = row(start(), 0);

        RelativeLayout bubble = bubble(self, activity.getResources().getColor(R.color.colorPrimary));
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) bubble.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
        assertEquals(0xFFFFFFFF, ((TextView) self.findViewById(R.id.chatMessageSelfMsg)).getCurrentTextColor());
    }

    /**
     * Row 1, an Error row, gets the grey 0xFFECEFF1 bubble on the left and no read tick at all.
     */
    @Test
    public void errorMessageIsAStartAlignedGreyBubbleWithoutTick() throws Exception {
        View error = row(start(), 1);

        assertEquals("Sorry, I could not find that|", text(error));
        RelativeLayout bubble = bubble(error, 0xFFECEFF1);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) bubble.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_LEFT));
        assertEquals(View.GONE, error.findViewById(R.id.chatMessageSelfReadStatus).getVisibility());
    }

    /**
     * The menu's one item carries an intent to ChatViewActivity; performing it starts that
     * activity, which open() then builds. There a message shows its time after its text, as in
     * "Good morning, doctor|08:40|", and the tick differs by read state.
     */
    @Test
    public void doctorChatFromTheMenuShowsTimesAndReadTicks() throws Exception {
        start();
        Menu menu = shadowOf(activity).getOptionsMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        ListView list = waitFor(open(ChatViewActivity.class), "My report is attached");

        View read = row(list, 0);
        View unread = row(list, 1);
        assertEquals("Good morning, doctor|08:40|", text(read));
        assertTick(read, R.drawable.ic_double_tick, R.color.colorSuccess);
        assertTick(unread, R.drawable.ic_tick, R.color.colorIconDefault);
    }

    /**
     * A shown tick must be made from drawable and tinted with color in SRC_IN mode.
     */
    private void assertTick(View row, int drawable, int color) {
        ImageView tick = (ImageView) row.findViewById(R.id.chatMessageSelfReadStatus);
        assertEquals(View.VISIBLE, tick.getVisibility());
        assertEquals(drawable, shadowOf(tick.getDrawable()).getCreatedFromResId());
        assertEquals(new PorterDuffColorFilter(activity.getResources().getColor(color), PorterDuff.Mode.SRC_IN), tick.getColorFilter());
    }

    /**
     * The Video card gives a formatted date and a start-end time. The Chat card gives today's date
     * in MMM dd, yyyy and its raw slot as the time. The Instant Video card opens BookSlotActivity
     * instead.
     */
    @Test
    public void bookingCardsOpenTheirScreens() throws Exception {
        ListView list = start();
        assertEquals("Type|Price|Video|500|21-12-2026 12:30|", text(row(list, 3)));

        row(list, 3).performClick();
        Activity confirm = open(ConfirmOrderActivity.class);
        assertEquals("Video Consult\nDate: Dec 21, 2026\nTime: 12:30 - 12:45\nPrice: 500\nProduct Id: 31\nService Id: 3\nCommon Service Id: 2", screenText(confirm));

        row(list, 4).performClick();
        assertTrue(screenText(open(ConfirmOrderActivity.class)).startsWith("Chat Consult\nDate: " + new SimpleDateFormat("MMM dd, yyyy").format(new Date()) + "\nTime: 21-12-2026 12:30\n"));

        row(list, 5).performClick();
        assertEquals("Instant Video Consult\nPrice: 800\nSaas Id: 10\nProduct Id: 33", screenText(open(BookSlotActivity.class)));
    }

    /**
     * The server reads data on each request, so these edits, made before start(), are what the app
     * loads. A bare "12:30" slot is shown as the time unchanged, and an empty CommonServiceId
     * shows as 0. An empty TernaryVal shows as status NA.
     */
    @Test
    public void rowsWithEmptyOrOtherValuesStillShowAndOpen() throws Exception {
        JSONArray chat = server.data.getJSONArray("assistant");
        chat.getJSONObject(4).put("BookAptChatSlot", "12:30").put("CommonServiceId", "");
        chat.getJSONObject(5).put("BookAptChatSubType", "1");
        chat.getJSONObject(7).put("TernaryVal", "");
        ListView list = start();

        assertTrue(text(row(list, 7)).endsWith("|Status|NA|"));
        // Row 5, now of subtype "1", is drawn into row 0's view as the one to reuse, and no text
        // of the Self row may stay visible.
        assertEquals("", text(list.getAdapter().getView(5, row(list, 0), list)));
        row(list, 4).performClick();
        String confirm = screenText(open(ConfirmOrderActivity.class));
        assertTrue(confirm, confirm.contains("\nTime: 12:30\n") && confirm.endsWith("\nCommon Service Id: 0"));
    }

    @Test
    public void recordCardShowsThreeFieldsAndValues() throws Exception {
        assertEquals("Blood Pressure|120/80|Pulse|72|Sugar|98 mg/dL|", text(row(start(), 6)));
    }

    @Test
    public void medicineOrderCardsShowTheirValuesAndOpenTheOrder() throws Exception {
        ListView list = start();

        assertEquals("Your last order|Order No.|PO1042|Date|17/12/2026 \n14:05|Status|Out For Delivery|", text(row(list, 7)));
        assertEquals("Order from your prescription|Record|Prescription 12-12-2026|Date|12-12-2026|Amount|NA|", text(row(list, 8)));

        row(list, 8).performClick();
        assertEquals("Record Id: 91\nRecord: rx91.jpg\nDeliver to: Asha, 5550101\nAddress: 12 Lake Road\nAddress Id: 4", screenText(open(MedicineOrderConfirmActivity.class)));
    }

    /**
     * The click posts doctor/slots. The server appends a Self row with the doctor's name and one
     * card per free slot and service, then the chat is reloaded: 14 = 10 + 1 + 3 cards. Row 11 is
     * a Video card and row 13 an Instant Video card.
     */
    @Test
    public void doctorCardBringsThatDoctorsBookingCards() throws Exception {
        ListView list = start();

        row(list, 2).performClick();
        waitFor(activity, "Dr. Meera Rao|");

        assertEquals(14, list.getCount());
        assertEquals("Type|Price|Instant Video|800|21-12-2026 12:30|", text(row(list, 13)));
        row(list, 11).performClick();
        assertTrue(screenText(open(ConfirmOrderActivity.class)).startsWith("Video Consult\nDate: Dec 21, 2026\nTime: 12:30 - 12:45\n"));
    }

    /**
     * Cancel posts the card's DelayApptIds. The server removes each of those appointments, which
     * here empties data.json's appointments, and turns the card into its message before the
     * reload.
     */
    @Test
    public void cancelCancelsTheCardsAppointments() throws Exception {
        row(start(), 9).findViewById(R.id.chatMessageDelayIntimateCancelAppt).performClick();

        ListView list = waitFor(activity, "Cancelled your appointments at 21-12-2026 10:00 and 21-12-2026 10:15");
        assertEquals("Cancelled your appointments at 21-12-2026 10:00 and 21-12-2026 10:15|", text(row(list, 9)));
        assertEquals(0, server.data.getJSONObject("appointments").length());
    }

    /**
     * Inform makes the server set "15 min" as the delay of each appointment of the pending card,
     * checked here on 102.
     */
    @Test
    public void informTellsTheDoctorOfTheDelay() throws Exception {
        row(start(), 9).findViewById(R.id.chatMessageDelayIntimateInform).performClick();

        ListView list = waitFor(activity, "Told the doctor that you will be 15 min late");
        assertEquals("Told the doctor that you will be 15 min late|", text(row(list, 9)));
        assertEquals("15 min", server.data.getJSONObject("appointments").getJSONObject("102").getString("delay"));
    }

    /**
     * With 102 removed, cancel gets a 404 whose JSON message becomes an Error row. The server
     * checks every id before removing any, so 101 stays and row 9 is unchanged. With the server
     * stopped, the doctor click gets no answer, and the row shows the failure itself: 10 rows plus
     * 2 error rows make 12.
     */
    @Test
    public void failedRequestsAddAnErrorRowSayingWhy() throws Exception {
        ListView list = start();
        server.data.getJSONObject("appointments").remove("102");

        row(list, 9).findViewById(R.id.chatMessageDelayIntimateCancelAppt).performClick();
        waitFor(activity, "No appointment with id 102|");
        assertEquals("You may be late for your 10:00 appointment|Inform|Cancel|", text(row(list, 9)));
        assertTrue(server.data.getJSONObject("appointments").has("101"));

        server.stop();
        row(list, 2).performClick();
        waitFor(activity, "Com.android.volley.NoConnectionError");
        assertEquals(12, list.getCount());
    }
}
