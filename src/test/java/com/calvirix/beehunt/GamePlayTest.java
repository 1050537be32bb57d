/*
 * Robolectric tests that play GamePlayActivity as a user would, through the App helpers. They
 * check results by reading the activity's private fields by reflection: beeView, cellsCovered,
 * hashMapCells, alArrows, level and the pop-up fields. Every test begins with a fresh firstRun, so
 * the levels and preferences are seeded before a level is started by intent. testLevel adds a 5x5
 * board to tbl_game_level through the SQLiteDatabase held inside CommonTools.dbObj, and move waits
 * 3000 ms after each arrow tap so that a slide ends before the next check.
 */
package com.calvirix.beehunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.RelativeLayout;

import com.calvirix.beehunt.views.Arrow;
import com.calvirix.beehunt.views.BeeView;
import com.calvirix.beehunt.views.CellView;
import com.calvirix.beehunt.views.Level;
import com.calvirix.common.CommonTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;

/** A level: moves, undo and reset, winning and losing, hints, pop-ups and leaving. */
@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {

	/**
	 * A test level, bee at row 3, column 3:
	 *   0 0 0 1 0
	 *    0 0 0 0 1
	 *   0 0 B 0 1
	 *    0 0 0 0 0
	 *   0 0 0 0 0
	 */
	private static final int TEST_LEVEL = 99;

	@Before
	public void launch() {
		// Each test starts from the splash's seeding of preferences and levels.
		App.firstRun();
		App.prefs().edit().putBoolean("level1_played", true).commit();
		// Per the CommonTools rule that AdPopup appears only after a rectangle ad arrives,
		// clearing this keeps pop-ups uncovered. The ad test calls firstRun again to get one.
		CommonTools.isRectAdViewRecieved = false;
	}

	/**
	 * Writes straight to the table with ContentValues, so the row must carry every column the
	 * level loader reads. Its number, 99, lies outside the levels 1 to 15 played below.
	 */
	private static GamePlayActivity testLevel() {
		SQLiteDatabase database = App.field(CommonTools.dbObj, "database");
		ContentValues row = new ContentValues();
		row.put("level", TEST_LEVEL);
		// Rows are joined with "#:#" and cells with commas, top row first, as drawn above
		// TEST_LEVEL.
		row.put("gridCells", "0,0,0,1,0#:#0,0,0,0,1#:#0,0,0,0,1#:#0,0,0,0,0#:#0,0,0,0,0");
		// With this value the bee starts at 3,3, as every "3,3 covering 1" check below expects.
		row.put("beePos", 13);
		row.put("hint", "Left");
		row.put("isUnlock", 1);
		row.put("score", 0);
		database.insert("tbl_game_level", null, row);
		return App.level(TEST_LEVEL);
	}

	/**
	 * Any Arrow under the window's root counts, so a direction with no arrow fails the test here
	 * rather than tapping nothing.
	 */
	private static void move(GamePlayActivity game, int direction) {
		for (Arrow arrow : App.find(App.root(game), Arrow.class)) {
			if (arrow.getDirection() == direction) {
				arrow.performClick();
				// Three seconds of looper time let the slide finish, so the bee, cellsCovered and
				// the arrows are final when the caller checks them.
				App.idle(3000);
				return;
			}
		}
		fail("no arrow for direction " + direction);
	}

	/**
	 * Plays the first moves codes of the level's hint in order. Each code must have a live arrow,
	 * or move fails.
	 */
	private static void play(GamePlayActivity game, int moves) {
		Level level = App.field(game, "level");
		for (int i = 0; i < moves; i++) {
			move(game, level.getHintDirections().get(i));
		}
	}

	/**
	 * Plays the whole hint, which the win tests expect to end in a win.
	 */
	private static void win(GamePlayActivity game) {
		Level level = App.field(game, "level");
		play(game, level.getHintDirections().size());
	}

	/**
	 * Reads "3,3 covering 1" at the start of the test level, because the start cell already counts
	 * as covered.
	 */
	private static String bee(GamePlayActivity game) {
		BeeView bee = App.field(game, "beeView");
		return bee.getRow() + "," + bee.getCol() + " covering " + App.field(game, "cellsCovered");
	}

	/**
	 * Cells are keyed "row,col" from 1, so "1,1" is the top-left cell.
	 */
	private static CellView cell(GamePlayActivity game, String cell) {
		HashMap<String, CellView> cells = App.field(game, "hashMapCells");
		return cells.get(cell);
	}

	/**
	 * True only for type "0", an open cell still to be covered.
	 */
	private static boolean open(GamePlayActivity game, String cell) {
		return cell(game, cell).isBeeAlowed();
	}

	/** Where a view stands in the grid, moved by dx, dy. */
	private static String at(View view, int dx, int dy) {
		// The cast needs the view to sit in a RelativeLayout with margins set by the activity.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		return (params.leftMargin + dx) + "," + (params.topMargin + dy);
	}

	/**
	 * Gives the codes of the arrows the activity holds, in list order, such as "[4, 6]" from cell
	 * 3,1.
	 */
	private static ArrayList<Integer> arrows(GamePlayActivity game) {
		ArrayList<Integer> directions = new ArrayList<Integer>();
		for (Arrow arrow : App.<ArrayList<Arrow>>field(game, "alArrows")) {
			directions.add(arrow.getDirection());
		}
		return directions;
	}

	/**
	 * Fails unless the named PopupWindow field is set and showing. The returned contents feed
	 * App.text and App.tap.
	 */
	private static View popUp(GamePlayActivity game, String field) {
		android.widget.PopupWindow popUp = App.field(game, field);
		assertTrue(field + " is showing", popUp != null && popUp.isShowing());
		return popUp.getContentView();
	}

	/**
	 * Sums isUnlock over every level row. With flags of 0 or 1 this counts the unlocked levels,
	 * which is 2 after winning level 1.
	 */
	private static int unlocked() {
		int count = 0;
		for (ArrayList<Object> row : CommonTools.dbObj.selectData("SELECT isUnlock FROM tbl_game_level", new String[] { "integer" })) {
			count += (Integer) row.get(0);
		}
		return count;
	}

	/**
	 * Level 1 is reached through the level screen's first button. A win from no bottles leaves 5,
	 * and Next starts level 2 by the "level_number" extra.
	 */
	@Test
	public void aLevelFromTheLevelScreenIsWonForFiveBottlesUnlockingTheNext() {
		LevelScreen levels = App.start(LevelScreen.class);
		((View[]) App.field(levels, "gridCells"))[0].performClick();
		App.idle(100);
		GamePlayActivity game = App.start(GamePlayActivity.class, App.nextStarted());
		win(game);
		assertTrue(App.<Boolean>field(game, "hasWon"));
		assertEquals(5, App.prefs().getInt("honey_bottles", 0));
		assertEquals(2, unlocked());
		View won = popUp(game, "gamePopUp");
		assertNotNull(App.text(won, game.getString(R.string.popup_btnReplay)));
		assertNotNull(App.text(won, game.getString(R.string.popup_btnHome)));
		App.tap(won, game.getString(R.string.popup_btnNext));
		Intent next = App.nextStarted();
		assertEquals(GamePlayActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("level_number", 0));
	}

	/**
	 * Each direction is tried from 3,3 and then undone. For example, Right covers 3,4 and stops
	 * before the blocked 3,5, giving "3,4 covering 2", while TopLeft passes 2,2 to 1,2 at the top
	 * edge, giving "covering 3".
	 */
	@Test
	public void theBeeSlidesInEachDirectionUntilAnEdgeABlockedOrACoveredCell() {
		GamePlayActivity game = testLevel();
		// All six neighbours of 3,3 are open, so every arrow is offered, in code order.
		assertEquals("[1, 2, 3, 4, 5, 6]", arrows(game).toString());
		int width = CellView.CELL_WIDTH;
		// An even row sits half a cell to the right and width / 1.3 lower: with width 60, cell 2,1
		// is 30 right of and 46 below 1,1.
		assertEquals(at(cell(game, "1,1"), width / 2, (int) (width / 1.3)), at(cell(game, "2,1"), 0, 0));
		assertEquals(at(cell(game, "3,3"), 0, 0), at(App.field(game, "beeView"), 0, 0));
		// The third arrow, code 3 TopLeft, stands on 2,2, the first cell the bee would enter.
		assertEquals(at(cell(game, "2,2"), 0, 0), at(App.<ArrayList<Arrow>>field(game, "alArrows").get(2), 0, 0));
		String[] stops = { "3,1 covering 3", "3,4 covering 2", "1,2 covering 3", "2,3 covering 2", "5,2 covering 3",
				"5,4 covering 3" };
		for (int direction = 1; direction <= 6; direction++) {
			move(game, direction);
			assertEquals("direction " + direction, stops[direction - 1], bee(game));
			// Undo is called through onClick with the button view and must restore the start,
			// including the count of 1.
			game.onClick((View) App.field(game, "btnUndo"));
			App.idle(3000);
			assertEquals("3,3 covering 1", bee(game));
		}
		// Left goes to 3,1, covering 3,2 and 3,1. TopRight then goes via 2,1 to 1,2, for five
		// covered in all.
		move(game, 1);
		move(game, 4);
		assertEquals("1,2 covering 5", bee(game));
		// BottomRight from 1,2 enters 2,2 and then meets 3,3, covered at the start, so the bee
		// stops on 2,2.
		move(game, 6);
		assertEquals("stopped by the covered start cell", "2,2 covering 6", bee(game));
	}

	/**
	 * Undo takes back one move at a time. After Left then TopRight, undo reopens 2,1 and 1,2,
	 * while 3,2 from the first move stays covered.
	 */
	@Test
	public void undoAndResetPutCellsBeeAndCountBack() {
		GamePlayActivity game = testLevel();
		move(game, 1);
		move(game, 4);
		View undo = App.field(game, "btnUndo");
		undo.performClick();
		App.idle(3000);
		assertEquals("3,1 covering 3", bee(game));
		assertTrue(open(game, "2,1") && open(game, "1,2"));
		assertFalse(open(game, "3,2"));
		// From 3,1, Left and both left diagonals leave the grid and Right hits the covered 3,2, so
		// only TopRight and BottomRight remain.
		assertEquals("[4, 6]", arrows(game).toString());

		move(game, 4);
		((View) App.field(game, "btnReset")).performClick();
		// Reset is checked with no idle: the bee and count are back at once, and the start cell
		// 3,3 stays covered.
		assertEquals("3,3 covering 1", bee(game));
		assertTrue(open(game, "3,1") && open(game, "1,2"));
		assertFalse(open(game, "3,3"));
		// After a reset there is no move left to undo, so the bee stays put.
		undo.performClick();
		App.idle(3000);
		assertEquals("nothing left to undo", "3,3 covering 1", bee(game));
	}

	/**
	 * Right goes to 3,4, then TopRight goes via 2,4 to 1,5. From 1,5 every neighbour is the edge,
	 * the blocked 1,4 or 2,5, or the covered 2,4, so no arrow is left and the lost pop-up shows
	 * without Next.
	 */
	@Test
	public void noArrowLeftLosesWithReplayHintAndHome() {
		GamePlayActivity game = testLevel();
		move(game, 2);
		move(game, 4);
		assertEquals("1,5 covering 4", bee(game));
		View lost = popUp(game, "gamePopUp");
		assertNotNull(App.text(lost, game.getString(R.string.popup_lblStuckMsg)));
		assertNotNull(App.text(lost, game.getString(R.string.popup_btnHint)));
		assertNull(App.text(lost, game.getString(R.string.popup_btnNext)));
		// Replay starts GamePlayActivity again with level_number 99.
		App.tap(lost, game.getString(R.string.popup_btnReplay));
		assertEquals(TEST_LEVEL, App.nextStarted().getIntExtra("level_number", 0));
		App.tap(lost, game.getString(R.string.popup_btnHome));
		assertEquals(LevelScreen.class.getName(), App.nextScreen());
	}

	/**
	 * Level 1's hint costs 5, as its title shows 5 in place of 10. Back on the confirm clears the
	 * field and charges nothing. OK takes 12 down to 7, and the hint plays to a win that adds no
	 * bottles, with the label showing " 7" with a leading space.
	 */
	@Test
	public void aHintIsPaidOncePerLevelByLevelThenFreeAndWinsWithoutBottles() {
		App.prefs().edit().putInt("honey_bottles", 12).commit();
		GamePlayActivity game = App.level(1);
		View hint = App.field(game, "btnHint");
		hint.performClick();
		View confirm = popUp(game, "hintConfirmPopUp");
		assertTrue(App.text(confirm, game.getString(R.string.popup_lblTitleHint).replace("10", "5")) != null);
		App.tap(confirm, game.getString(R.string.popup_btnHintBack));
		assertNull(App.field(game, "hintConfirmPopUp"));
		assertEquals(12, App.prefs().getInt("honey_bottles", 0));

		hint.performClick();
		App.tap(popUp(game, "hintConfirmPopUp"), game.getString(R.string.popup_btnOk));
		App.idle(60000);
		assertTrue(App.<Boolean>field(game, "hasWon"));
		assertEquals("no bottles for a hinted win", 7, App.prefs().getInt("honey_bottles", 0));
		assertEquals(" 7", ((android.widget.TextView) App.field(game, "txtRemainingBottles")).getText().toString());

		// In a new game of level 1 after one move, the paid hint runs at once without the confirm
		// and still wins, leaving the balance unchanged.
		game = App.level(1);
		play(game, 1);
		((View) App.field(game, "btnHint")).performClick();
		assertNull("paid once, then free", App.field(game, "hintConfirmPopUp"));
		App.idle(60000);
		assertTrue(App.<Boolean>field(game, "hasWon"));
		assertEquals(7, App.prefs().getInt("honey_bottles", 0));

		App.prefs().edit().putInt("honey_bottles", 12).commit();
		// Level 3 with 12 bottles shows the plain title, and OK leaves 2.
		game = App.level(3);
		((View) App.field(game, "btnHint")).performClick();
		confirm = popUp(game, "hintConfirmPopUp");
		assertNotNull(App.text(confirm, game.getString(R.string.popup_lblTitleHint)));
		App.tap(confirm, game.getString(R.string.popup_btnOk));
		assertEquals(2, App.prefs().getInt("honey_bottles", 0));
	}

	/**
	 * "hint_level99" marks the hint as paid, so no confirm appears. The test level's hint is one
	 * Left move, ending at 3,1 covering 3. Getting the same result after the second call shows the
	 * board was put back before the replay.
	 */
	@Test
	public void aHintThatEndsShortOfAWinReplaysWhenAskedAgain() {
		App.prefs().edit().putBoolean("hint_level" + TEST_LEVEL, true).commit();
		GamePlayActivity game = testLevel();
		View hint = App.field(game, "btnHint");
		hint.performClick();
		App.idle(3000);
		assertEquals("3,1 covering 3", bee(game));
		hint.performClick();
		App.idle(3000);
		assertEquals("3,1 covering 3", bee(game));
	}

	/**
	 * Level 2 with 9 bottles and no paid hint shows the low-balance pop-up instead of the confirm.
	 * OK closes it without charge, and Home leaves for the level screen.
	 */
	@Test
	public void belowTenBottlesAnUnpaidHintOffersOkAndHome() {
		App.prefs().edit().putInt("honey_bottles", 9).commit();
		GamePlayActivity game = App.level(2);
		View hint = App.field(game, "btnHint");
		hint.performClick();
		assertNull(App.field(game, "hintConfirmPopUp"));
		View lowBalance = popUp(game, "lowBalancePopUp");
		assertNotNull(App.text(lowBalance, game.getString(R.string.popup_lblTitleLowBalance)));
		App.tap(lowBalance, game.getString(R.string.popup_btnOk));
		assertNull(App.field(game, "lowBalancePopUp"));
		assertEquals(9, App.prefs().getInt("honey_bottles", 0));

		hint.performClick();
		App.tap(popUp(game, "lowBalancePopUp"), game.getString(R.string.popup_btnHome));
		assertEquals(LevelScreen.class.getName(), App.nextScreen());
	}

	/**
	 * Each of the 15 stored levels is won by its paid hint, with 120000 ms of looper time for the
	 * longest hint. Only level 15's win pop-up lacks Next.
	 */
	@Test
	public void everyLevelsStoredHintWinsItAndOnlyTheLastHasNoNext() {
		for (int number = 1; number <= 15; number++) {
			App.prefs().edit().putBoolean("hint_level" + number, true).commit();
			GamePlayActivity game = App.level(number);
			((View) App.field(game, "btnHint")).performClick();
			App.idle(120000);
			assertTrue("level " + number, App.<Boolean>field(game, "hasWon"));
			boolean next = App.text(popUp(game, "gamePopUp"), game.getString(R.string.popup_btnNext)) != null;
			assertEquals("level " + number, number < 15, next);
		}
	}

	/**
	 * Levels 1 and 2 show messages tied to cellsCovered counts, with the first message after 600
	 * ms. Level 1's first arrow held is the hint's first move, and at 4 covered msg2 shows and
	 * circlesLayout is set.
	 */
	@Test
	public void levelsOneAndTwoTeachWithMessagesAndTheRing() {
		GamePlayActivity game = App.level(1);
		App.idle(600);
		assertMessage(game, R.string.popup_msg1);
		assertEquals(App.<ArrayList<Arrow>>field(game, "alArrows").get(0).getDirection(),
				(int) App.<Level>field(game, "level").getHintDirections().get(0));
		Level level = App.field(game, "level");
		int moves = 0;
		while ((Integer) App.field(game, "cellsCovered") != 4) {
			move(game, level.getHintDirections().get(moves++));
		}
		assertMessage(game, R.string.popup_msg2);
		assertNotNull(App.field(game, "circlesLayout"));

		game = App.level(2);
		level = App.field(game, "level");
		moves = 0;
		while ((Integer) App.field(game, "cellsCovered") != 3) {
			move(game, level.getHintDirections().get(moves++));
		}
		assertMessage(game, R.string.popup_msg3);
		String before = bee(game);
		// Right must still be offered, or move fails, but tapping it leaves the bee and count
		// unchanged and shows msg5.
		move(game, 2);
		assertEquals("Right is refused once", before, bee(game));
		assertMessage(game, R.string.popup_msg5);
		// After the refusal, the second arrow held is the hint's next move.
		assertEquals((int) level.getHintDirections().get(moves), App.<ArrayList<Arrow>>field(game, "alArrows").get(1).getDirection());
		while ((Integer) App.field(game, "cellsCovered") != 5) {
			move(game, level.getHintDirections().get(moves++));
		}
		// At 5 covered the bee stands on 5,8 and msg4 shows.
		assertEquals("5,8 covering 5", bee(game));
		assertMessage(game, R.string.popup_msg4);
	}

	/**
	 * Searches the MessagePopUp's view tree for a TextView with exactly the message text.
	 */
	private static void assertMessage(GamePlayActivity game, int message) {
		MessagePopUp popUp = App.field(game, "msgPopUp");
		assertNotNull(App.text(popUp, game.getString(message)));
	}

	/**
	 * Back opens the exit pop-up or closes the topmost one that is open. No, or a second Back,
	 * clears gameExitPopUp, and Back on the hint confirm charges nothing. Yes goes to the level
	 * screen and finishes the activity, and after a win Back goes straight to the level screen.
	 */
	@Test
	public void backAsksBeforeLeavingAndClosesTheTopmostPopUp() {
		GamePlayActivity game = App.level(3);
		game.onBackPressed();
		View exit = popUp(game, "gameExitPopUp");
		assertNotNull(App.text(exit, game.getString(R.string.popup_game_exit_title)));
		App.tap(exit, game.getString(R.string.popup_btnNo));
		assertNull(App.field(game, "gameExitPopUp"));
		game.onBackPressed();
		game.onBackPressed();
		assertNull("back again closes it", App.field(game, "gameExitPopUp"));

		App.prefs().edit().putInt("honey_bottles", 20).commit();
		((View) App.field(game, "btnHint")).performClick();
		game.onBackPressed();
		assertNull(App.field(game, "hintConfirmPopUp"));
		assertEquals(20, App.prefs().getInt("honey_bottles", 0));

		game.onBackPressed();
		App.tap(popUp(game, "gameExitPopUp"), game.getString(R.string.popup_btnYes));
		assertEquals(LevelScreen.class.getName(), App.nextScreen());
		assertTrue(game.isFinishing());

		game = App.level(3);
		win(game);
		game.onBackPressed();
		assertEquals("from a win back goes to the levels", LevelScreen.class.getName(), App.nextScreen());
	}

	@Test
	public void rateUsOnListedLevelsRewardsOrDropsTheLevel() {
		App.prefs().edit().putInt("honey_bottles", 4).commit();
		GamePlayActivity game = App.level(5);
		RateUsPopup rateUs = App.find(App.root(game), RateUsPopup.class).get(0);
		((View) App.field(rateUs, "btnRateUs")).performClick();
		assertEquals(34, App.prefs().getInt("honey_bottles", 0));
		assertEquals(" 34", ((android.widget.TextView) App.field(game, "txtRemainingBottles")).getText().toString());
		assertTrue(App.nextStarted().getDataString().startsWith("market://"));
		assertTrue(App.find(App.root(App.level(7)), RateUsPopup.class).isEmpty());

		App.prefs().edit().putBoolean("is_rate_us_popup_shown", false).commit();
		assertTrue(App.find(App.root(App.level(4)), RateUsPopup.class).isEmpty());
		game = App.level(7);
		rateUs = App.find(App.root(game), RateUsPopup.class).get(0);
		((View) App.field(rateUs, "btnNo")).performClick();
		assertNull(rateUs.getParent());
		assertEquals(",5,", App.prefs().getString("rate_us_popup_coming_levels", null));
	}

	/**
	 * Calls firstRun again so a rectangle ad is received after launch cleared the flag. The exit
	 * pop-up then holds an AdPopup whose grandchild is rectAdView, isAdmobOpen is set and Back
	 * does nothing. Once the cross is tapped, the ad leaves, the flag clears and Back closes the
	 * pop-up.
	 */
	@Test
	public void aReceivedRectangleAdCoversPopUpsUntilItsCrossIsTapped() {
		App.firstRun();
		GamePlayActivity game = App.level(3);
		game.onBackPressed();
		ExitPopUp exit = App.field(game, "gameExitPopUp");
		AdPopup ad = App.find(exit.getContentView(), AdPopup.class).get(0);
		assertTrue(CommonTools.isAdmobOpen);
		assertEquals(ad, CommonTools.rectAdView.getParent().getParent());
		game.onBackPressed();
		assertTrue("back is ignored while the ad is open", exit.isShowing());
		App.closeAd(exit);
		assertNull(ad.getParent());
		assertFalse(CommonTools.isAdmobOpen);
		game.onBackPressed();
		assertFalse(exit.isShowing());
	}

	/**
	 * Starting level 3 logs under the Crittercism tag and writes a FlurryAgent line containing
	 * "level_status= 3 start".
	 */
	@Test
	public void levelsAreLoggedToAnalytics() {
		App.level(3);
		assertTrue(ShadowLog.getLogsForTag("Crittercism").size() > 0);
		assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream()
				.anyMatch(log -> log.msg.contains("level_status= 3 start")));
	}
}
