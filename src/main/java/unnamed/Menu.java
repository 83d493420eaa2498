/*
 * Builds a scrolling list menu from a shared byte table, lays out its items, eases the view toward
 * the selected item and routes keys to items or commands. loadMenuTable must run first. setState
 * then decodes one table entry through MenuReader, lets MenuContent add items, and calls layout,
 * which attaches and wraps every item and computes their offsets. scrollToItem turns a selection
 * into scrollTarget, and paint moves scrollPos halfway there each frame while setting the static
 * clip fields that items read through paintLine and paintLines. Earlier states are kept on a stack
 * so popState can return to them.
 */
package unnamed;

import game.HG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public final class Menu {

    /**
     * stateId is -1 while no state is set, and setState pushes history only when it is not -1.
     * layoutFlags comes from the first byte of the state's table entry, or stays 1 from reset.
     */
    public int stateId = -1, layoutFlags = -1;
    private int stateArg = -1;
    /**
     * Stored with each history entry and put back by popState after the earlier state is rebuilt.
     */
    private Object savedTag = null;
    private String title = null;
    /**
     * Cached layout of title, built on the first paintTitle and dropped by setTitle so a new title
     * is laid out again.
     */
    private int[] titleLayout = null;
    public boolean cyclic = true;
    /**
     * Sum of all item heights, set by recomputeOffsets; the scroll range runs from viewHeight/2 to
     * totalHeight - viewHeight/2.
     */
    private int totalHeight;
    public int marginTop, marginLeft, marginRight, marginBottom, contentTop, contentLeft;
    private int contentRight, contentBottom;
    public int contentWidth, viewHeight;
    /**
     * True while paint is still easing scrollPos toward scrollTarget; paintLine draws plainly
     * during that time.
     */
    private boolean animating;
    public boolean canScrollDown, canScrollUp;
    public int commandKeyGroup, commandKey, commandKeyExtra;
    public int defaultKeyGroup;
    public int defaultCommand, defaultArg;
    /**
     * scrollPos and scrollTarget are content offsets of the view's vertical centre, since paint
     * draws content at contentTop + viewHeight/2 - scrollPos. selectedIndex is -1 until layout
     * picks an item.
     */
    private int leftCommand, selectedIndex, scrollTarget, scrollPos;
    private int itemCount;
    /**
     * Height of the item being painted, read with clipX and clipY when paintLine lays out a
     * scrolling line.
     */
    private static int clipHeight;
    private boolean laidOut;
    private Item[] items;
    /**
     * Top offset of each item plus one final entry equal to totalHeight, so itemOffsets[i + 1] is
     * item i's bottom; key 5 relies on that last entry.
     */
    private int[] itemOffsets;
    /**
     * Static, so shared by all menus: set once paintLine has laid out lineLayout, and cleared on a
     * selection change, a scroll key, animation or reset so the next scrolling line is laid out
     * afresh.
     */
    private static boolean needsRelayout = false;
    /**
     * Stack of Object[]{stateId, stateArg, selectedIndex, savedTag}, created on the first push.
     */
    private Stack history = null;
    /**
     * Rewritten by paint for each item just before item.paint, so the drawing helpers an item
     * calls read that item's rectangle.
     */
    public static int clipX, clipY, clipCenter, clipWidth;
    /**
     * One byte array per table entry, indexed by position in the resource; setState uses the state
     * id as that index.
     */
    private static byte[][] menuTable = null;
    private static int[] lineLayout = null;
    
    /**
     * Runs only while menuTable is null, so repeated calls reuse the loaded table.
     */
    public static void loadMenuTable() {
        if (menuTable == null) {
            DataInputStream dis = null;
            try {
                dis = new DataInputStream(ResourceLoader.openStream("/mt"));
                // The resource's first byte gives the number of entries.
                menuTable = new byte[dis.readByte()][];
                for (int a = 0; a < menuTable.length; a++) {
                    byte menuId = dis.readByte(), numItems = dis.readByte();
                    ByteArrayOutputStream aos = new ByteArrayOutputStream();
                    aos.write(menuId);
                    aos.write(numItems);
                    // Per item the stream holds a length byte then a type byte; the copy stores
                    // them swapped, type before length.
                    for (int b = 1; b <= numItems; b++) {
                        byte numData = dis.readByte();
                        byte itemType = (byte)dis.read();
                        aos.write(itemType);
                        aos.write(numData);
                        // numData counts 4-byte groups from 3, so an item with numData 5 copies
                        // two groups (8 bytes), and numData 3 or less copies none.
                        for (int c = 3; c < numData; c++) {
                            aos.write(dis.read());
                            aos.write(dis.read());
                            aos.write(dis.read());
                            aos.write(dis.read());
                        }
                    }
                    // setState reads this entry's first byte as layoutFlags and passes the rest,
                    // starting with the item count, to MenuReader.readItems.
                    menuTable[a] = aos.toByteArray();
                }
            } catch (Throwable t) {
                t.printStackTrace();
                HG.handleError(t, "Menu.readMenuTable()");
            } finally {
                try {
                    dis.close();
                } catch (Throwable t2) {
                    HG.handleError(t2, null);
                }
            }
        }
    }
    
    public Menu() {
        reset();
    }
    
    /**
     * Loads a state without pushing history, so stateArg stays at its initial -1.
     */
    public Menu(int menuId) {
        setState(menuId, false);
    }
    
    /**
     * Clears per-state layout, commands and items before a new state is read; stateId, stateArg,
     * history and savedTag are left for setState and popState to manage.
     */
    private void reset() {
        setTitle(null);
        marginLeft = marginTop = marginRight = marginBottom = 0;
        contentWidth = viewHeight = 0;
        canScrollUp = canScrollDown = false;
        commandKey = defaultKeyGroup = commandKeyGroup = 0;
        defaultCommand = leftCommand = commandKey = -1;
        selectedIndex = -1;
        scrollTarget = scrollPos = 0;
        layoutFlags = 1;
        cyclic = true;
        laidOut = false;
        itemCount = 0;
        itemOffsets = null;
        items = new Item[8];
        needsRelayout = false;
    }
    
    /**
     * Does its work once per state; relayout clears laidOut to force it again.
     */
    public final void layout() {
        if (!laidOut) {
            itemOffsets = new int[itemCount + 1];
            totalHeight = 0;
            MenuContent.beforeLayout(this);
            // Margins are read after beforeLayout, so margins set there shape the content area;
            // e.g. a 240-pixel-wide screen with zero margins gives contentLeft 2, contentRight 238
            // and contentWidth 236.
            contentTop = marginTop + 4;
            contentLeft = marginLeft + 2;
            contentRight = Gfx.width - marginRight - 2;
            contentBottom = Gfx.height - marginBottom;
            contentWidth = contentRight - contentLeft;
            // viewHeight leaves one line of font 0 below the scroll area.
            viewHeight = contentBottom - contentTop - Gfx.getFontHeight(0);
            // Items are attached and wrapped before offsets are computed, since wrapText sets the
            // heights that recomputeOffsets adds up.
            for (int a = 0; a < itemCount; a++) {
                items[a].attach(this);
                items[a].wrapText();
            }
            if (defaultCommand == -1 && (history != null && history.size() > 0)) { // no command is active and there is a previous state to return to
                // Key 8 then sends 4101 through defaultCommand.
                defaultCommand = 4101;
                defaultKeyGroup = 4;
            }
            recomputeOffsets();
            // Content taller than the view starts at its top, so only downward scrolling is
            // offered; paint recomputes both flags every frame.
            if (totalHeight > viewHeight) {
                canScrollDown = true;
                canScrollUp = false;
            }
            MenuContent.afterLayout(this);
            // afterLayout runs first, so a selection it makes through selectItem is kept, because
            // scrollToItem only records the index while laidOut is false.
            if (selectedIndex == -1) {
                selectedIndex = findFirstVisibleItem();
            }
            // laidOut must be true before scrollToItem, which otherwise only records the index;
            // scrollPos then jumps to the target so a new menu opens without easing.
            laidOut = true;
            scrollToItem(selectedIndex, -1);
            scrollPos = scrollTarget;
        }
    }
    
    /**
     * layout snaps scrollPos to the target, so the old position is saved and put back, letting
     * paint ease from where the view was.
     */
    public final void relayout() {
        int selIndex = selectedIndex;
        int scrollPos = this.scrollPos;
        laidOut = false;
        layout();
        scrollToItem(selIndex, -1);
        this.scrollPos = scrollPos;
    }

    /**
     * Switches state with the current stateArg and pushes no history.
     */
    public final void setState(int newStateId, boolean r) {
        setState(newStateId, stateArg, false);
    }

    /**
     * Pushes the current state before switching.
     */
    public final void setState(int newStateId, int newArg) {
        setState(newStateId, newArg, true);
    }

    public final void setState(int newStateId, int newArg, boolean preserveLast) {
        try {
            // Nothing is pushed while no state is set, so the first state never becomes a history
            // entry. The push must precede reset, which sets selectedIndex to -1.
            if (preserveLast && stateId != -1) {
                if (history == null) {
                    history = new Stack();
                }
                history.push(new Object[] { new Integer(stateId), new Integer(stateArg), new Integer(selectedIndex), savedTag });
            }
            reset();
            stateId = newStateId;
            stateArg = newArg;
            // Needs loadMenuTable to have run; a state with no table entry gets its items only
            // from MenuContent.populate.
            if (newStateId != -1 && menuTable[newStateId] != null) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(menuTable[newStateId]));
                layoutFlags = dis.readByte();
                MenuReader.readItems(this, dis);
            }
            MenuContent.populate(this, newStateId);
            layout();
        }
        catch (Exception e) {
            HG.handleError(e, "Menu.setState(" + newStateId + ", " + newArg + ", " + preserveLast + ")");
        }
    }

    /**
     * Rebuilds the previous state without pushing, reselects its item and snaps scrollPos to it;
     * with an empty history the whole menu is closed through HG.popMenu.
     */
    public final void popState() {
        if (history != null && history.size() > 0) {
            Object[] oldState = (Object[])history.pop();
            setState(((Integer)oldState[0]).intValue(), ((Integer)oldState[1]).intValue(), false);
            // scrollToItem clamps the saved index to the eligible range of the rebuilt items.
            scrollToItem(((Integer)oldState[2]).intValue(), -1);
            savedTag = oldState[3];
            scrollPos = scrollTarget;
        } else {
            HG.popMenu();
        }
    }

    /**
     * Scans the history from the newest entry down for a state id equal to kind; the current state
     * is not checked.
     */
    public final boolean hasPendingKind(int kind) {
        if (history != null) {
            for (int a = history.size(); --a >= 0;) {
                Object[] state = (Object[])history.elementAt(a);
                if (((Integer)state[0]).intValue() == kind)
                    return true;
            }
        }
        return false;
    }
    
    public final void clearHistory() {
        if (history != null) {
            history.removeAllElements();
        }
    }

    public final void setTitle(String title) {
        this.title = title;
        titleLayout = null;
    }
    
    public final String getTitle() {
        return title;
    }
    
    /**
     * Grows the array by 4 slots when full: 8 items fill the initial array and a ninth grows it to
     * 12.
     */
    public final void addItem(Item item) {
        if (itemCount >= items.length) {
            Item[] grown = new Item[items.length + 4];
            System.arraycopy(items, 0, grown, 0, items.length);
            items = grown;
        }
        items[itemCount++] = item;
    }

    /**
     * Shifts items a to itemCount - 1 up by one; with 3 items and a = 1, items[3] gets items[2],
     * items[2] gets items[1], then items[1] gets the new item. a must lie between 0 and itemCount.
     */
    public final void insertItem(Item item, int a) {
        if (itemCount >= items.length) {
            Item[] grown = new Item[items.length + 4];
            System.arraycopy(items, 0, grown, 0, items.length);
            items = grown;
        }
        int b = itemCount++;
        while (b > a) {
            items[b] = items[--b];
        }
        items[a] = item;
    }

    public final Item getItem(int itemIndex) {
        return items[itemIndex];
    }

    public final int getItemCount() {
        return itemCount;
    }

    /**
     * Valid only once layout has set selectedIndex, which is -1 after reset.
     */
    public final Item getSelectedItem() {
        return items[selectedIndex];
    }

    /**
     * Returns the first item that is selectable or taller than a third of viewHeight, or the first
     * where the running height sum passes that third; e.g. viewHeight 90 and three 12-pixel labels
     * give sums 12, 24 and 36, so index 2. Returns 0 when none qualifies.
     */
    private int findFirstVisibleItem() {
        int heightSum = 0;
        for (int a = 0; a < itemCount; a++) {
            heightSum += items[a].getHeight();
            if (isFullHeightItem(a) || heightSum > viewHeight / 3) {
                return a;
            }
        }
        return 0;
    }
    
    public final void selectItem(int itemIndex) {
        scrollToItem(itemIndex, -1);
    }

    /**
     * Clamps the index to the eligible range, records it and, once laid out, updates the command
     * key and scrollTarget; dir is the key that caused the move, or -1.
     */
    private void scrollToItem(int itemIndex, int dir) {
        // Indexes at or past itemCount are ignored; lower ones are raised to firstEligible below.
        if (itemCount <= 0 || itemIndex >= itemCount) {
            return;
        }
        int firstEligible = findFirstVisibleItem(), lastEligible = itemCount - 1;
        int heightSum = 0;
        // same search as findFirstVisibleItem, from the end of the list
        for (int a = itemCount - 1; a >= 0; a--) {
            heightSum += items[a].getHeight();
            if (isFullHeightItem(a) || heightSum > viewHeight / 3) {
                lastEligible = a;
                break;
            }
        }
        if (itemIndex < firstEligible) {
            itemIndex = firstEligible;
        }
        // This cap is applied last, so lastEligible wins if the two bounds cross.
        if (itemIndex >= lastEligible) {
            itemIndex = lastEligible;
        }

        if (!laidOut) {
            selectedIndex = itemIndex;
            return;
        }
        Item oldItem = items[selectedIndex], newItem = items[itemIndex];
        int oldIndex = selectedIndex;
        selectedIndex = itemIndex;

        if (commandKey == -1 && newItem.isSelectable()) { // a selectable item stores command 4102 as the command key
            commandKey = 4102;
            commandKeyGroup = 1;
        } else if (commandKey == 4102 && !newItem.isSelectable()) {
            commandKey = -1;
        }
        
        // Both items are rewrapped and offsets recomputed so itemOffsets matches current heights
        // before the target is read.
        oldItem.wrapText();
        newItem.wrapText();
        recomputeOffsets();
        
        // A selectable item is centred: offset 120 and height 40 give 140. Moving from a
        // selectable item to a plain one shows the plain item's top, or its bottom when key 2 came
        // from the item just below; between two plain items the target stays put.
        if (newItem.isSelectable()) {
            scrollTarget = itemOffsets[itemIndex] + (newItem.getHeight() / 2);
        } else if (oldItem.isSelectable()) {
            scrollTarget = itemOffsets[itemIndex];
            if (oldIndex == itemIndex + 1 && dir == 2) {
                scrollTarget += newItem.getHeight();
            }
        }
        // Keeps the target within viewHeight/2 to totalHeight - viewHeight/2; e.g. totalHeight 200
        // and viewHeight 100 allow 50 to 150. The lower bound is applied last, so content shorter
        // than the view rests at viewHeight/2.
        if (scrollTarget > totalHeight - viewHeight / 2) {
            scrollTarget = totalHeight - viewHeight / 2;
        }
        if (scrollTarget < viewHeight / 2) {
            scrollTarget = viewHeight / 2;
        }
        needsRelayout = false;
    }
    
    /**
     * Selectable items and items taller than a third of the view are the stops for key navigation
     * and for the eligible range.
     */
    private boolean isFullHeightItem(int index) {
        return items[index].isSelectable() || items[index].getHeight() > viewHeight / 3;
    }

    private boolean activateItem(int itemIndex) {
        return items[itemIndex].activate();
    }
    
    /**
     * Null slots get no offset and add no height; the final slot holds totalHeight.
     */
    private void recomputeOffsets() {
        totalHeight = 0;
        for (int a = 0; a < itemCount; a++) {
            Item item;
            if ((item = items[a]) != null) {
                itemOffsets[a] = totalHeight;
                totalHeight += item.getHeight();
            }
        }
        itemOffsets[itemCount] = totalHeight;
    }

    public final void paint(Graphics g) {
        int targetScrollPos = scrollTarget;
        
        // Halving a gap of 1 gives 0 in integer division, so such gaps are closed directly; from 0
        // toward 100 the position runs 50, 75, 87, 93, 96, 98, 99, 100.
        if (scrollPos - targetScrollPos == 1) {
            scrollPos--;
        }
        if (scrollPos - targetScrollPos == -1) {
            scrollPos++;
        }
        scrollPos += (targetScrollPos - scrollPos) / 2;
        // While moving, needsRelayout is cleared so a scrolling line is laid out again where it
        // settles.
        if (animating = (scrollPos != scrollTarget)) {
            needsRelayout = false;
        }

        canScrollUp = canScrollDown = true;
        if (scrollPos <= viewHeight / 2) {
            canScrollUp = false;
        }
        // Content shorter than the view never scrolls down.
        if (scrollPos >= totalHeight - viewHeight / 2 || viewHeight > totalHeight) {
            canScrollDown = false;
        }

        // y is the screen top of item 0, placing content offset scrollPos at the middle of the
        // view.
        int y = contentTop + viewHeight / 2 - scrollPos;
        for (int a = 0; a < itemCount; a++) {
            Item item = items[a];
            int ih = item.getHeight();
            // Items wholly above marginTop are skipped.
            if (y + ih > marginTop) {
                clipX = contentLeft;
                clipY = y;
                clipCenter = y + ih / 2;
                clipWidth = contentWidth;
                clipHeight = ih;
                g.setClip(clipX, y < contentTop ? contentTop : y, clipWidth, clipHeight);
                // MIDP setClip replaces the clip, so this call keeps the item's x and width but
                // uses the whole view band as its vertical extent.
                g.setClip(g.getClipX(), contentTop, g.getClipWidth(), viewHeight);
                item.paint(g);
            }
            // Stops once an item's bottom passes contentBottom, as later items are off screen.
            if ((y += ih) > contentBottom) {
                break;
            }
        }
        // Restores a full-screen clip for whatever draws next.
        g.setClip(0, 0, Gfx.width, Gfx.height);
    }
    
    /**
     * Key 2 moves toward earlier items and key 5 toward later ones. On a repeat, the item never
     * sees the key, and at the ends only scrollTarget is pinned instead of wrapping.
     */
    public final boolean handleKey(int key, boolean isDouble, boolean isRepeat) {
        boolean handled = false;
        // The selected item sees the key first, except on repeats; its result is returned unless a
        // case below sets handled.
        if (!isRepeat && itemCount > 0) {
            handled = items[selectedIndex].handleKey(key);
        }
        switch (key) {
            case 2:
                needsRelayout = false;
                if (itemCount == 0) {
                    break;
                }
                if (items[selectedIndex].isSelectable()) {
                    if (!isRepeat) {
                        int newIndex = selectedIndex - 1;
                        if (newIndex >= 0) {
                            // The scan stops before index 0, so if no stop lies in between,
                            // newIndex stays at selectedIndex - 1.
                            for (int a = newIndex; a > 0; a--) {
                                if (isFullHeightItem(a)) {
                                    newIndex = a;
                                    break;
                                }
                            }
                        }
                        // Moving above the first eligible item wraps to the last item, which
                        // scrollToItem caps to lastEligible.
                        if (newIndex < 0 || newIndex < findFirstVisibleItem()) {
                            newIndex = itemCount - 1;
                        }
                        scrollToItem(newIndex, key);
                    }
                    break;
                }
                // A plain item scrolls 16 pixels per press; once the target passes its top or the
                // lower bound, selection moves to the previous item.
                scrollTarget -= 16;
                if (scrollTarget < itemOffsets[selectedIndex] || scrollTarget < viewHeight / 2) {
                    if (selectedIndex > 0 && selectedIndex > findFirstVisibleItem()) {
                        scrollToItem(selectedIndex - 1, key);
                    } else {
                        if (!isRepeat) {
                            scrollToItem(itemCount - 1, key);
                        } else {
                            scrollTarget = viewHeight / 2;
                        }
                    }
                }
                break;
            case 5:
                needsRelayout = false;
                if (itemCount == 0) {
                    break;
                }
                if (items[selectedIndex].isSelectable()) {
                    if (!isRepeat) {
                        int newIndex = selectedIndex + 1;
                        if (newIndex < itemCount) {
                            // Unlike key 2, this scan examines newIndex itself; if no stop is
                            // found newIndex stays selectedIndex + 1.
                            for (int a = newIndex; a < itemCount; a++) {
                                if (isFullHeightItem(a)) {
                                    newIndex = a;
                                    break;
                                }
                            }
                        }
                        if (newIndex >= itemCount) {
                            newIndex = 0;
                        }
                        scrollToItem(newIndex, key);
                    }
                    break;
                }
                scrollTarget += 16;
                // itemOffsets[selectedIndex + 1] is the selected item's bottom, so scrolling past
                // it advances the selection.
                if (scrollTarget >= itemOffsets[selectedIndex + 1] || scrollTarget > totalHeight - viewHeight / 2) {
                    if (selectedIndex < itemCount - 1) {
                        scrollToItem(selectedIndex + 1, key);
                    } else {
                        if (!isRepeat) {
                            scrollToItem(0, key);
                        } else {
                            // On a repeat at the end the target is pinned to the bottom, or to
                            // viewHeight/2 when content is shorter than the view.
                            scrollTarget = totalHeight - viewHeight / 2;
                            if (scrollTarget < viewHeight / 2) {
                                scrollTarget = viewHeight / 2;
                            }
                        }
                    }
                }
                break;
            case 6:
                // leftCommand takes priority over activating the selected item.
                if (leftCommand != -1 && (!isRepeat)) {
                    HG.handleCommand(leftCommand, -1);
                    handled = true;
                } else {
                    if (itemCount != 0 && (!isRepeat)) {
                        handled = activateItem(selectedIndex);
                    }
                }
                break;
            case 7:
                // State 27 sends this key to HG's more-games system state instead of any command.
                if (stateId == 27) {
                    if (key == 7) {
                        HG.setSystemState(HG.SYSTEM_STATE_MOREGAMES);
                    }
                } else if (commandKey == 4102) {
                    if (!isRepeat) {
                        activateItem(selectedIndex);
                    }
                } else {
                    if (commandKey != -1) {
                        HG.handleCommand(commandKey, commandKeyExtra);
                    }
                }
                // Key 7 reports handled even when no command is set.
                handled = true;
                break;
            case 8:
                // Key 8 sends defaultCommand with defaultArg; layout sets it to 4101 when history
                // exists and no command was set.
                HG.handleCommand(defaultCommand, defaultArg);
                handled = true;
                break;
        }

        return handled;
    }

    /**
     * Lays out the title with font 0 once; later calls reuse that layout even if y, width or
     * colours differ, until setTitle drops it.
     */
    public final void paintTitle(Graphics g, int iconId, int y, int width, int height, int marginRight, int marginBottom, int color, int color2) {
        if (title != null) {
            if (titleLayout == null) {
                titleLayout = Gfx.layoutText(titleLayout, title, 0, 0, y, width, height, 3, 1, color, color2);
            }
            Gfx.drawText(g, titleLayout, title, 0);
            Gfx.resetClip(g);
        }
    }

    /**
     * A line is drawn plainly unless it scrolls in the active, resting menu. That path lays it out
     * once into the static lineLayout, which all menus share.
     */
    public final void paintLine(Graphics g, String line, int leftBorder, int alignFlags, int mode, int color, int color2, boolean scroll) {
        if (!scroll || animating || HG.getActiveMenu() != this) {
            // The plain path clips to the item's column and the whole view band and measures the
            // line with font 2.
            g.setClip(clipX, contentTop, clipWidth, viewHeight);
            int x = clipX, y = clipCenter;

            // Without LEFT, a line that fits is anchored at the column's right edge or centre; a
            // wider one is forced left so its start stays visible.
            if ((alignFlags & Graphics.LEFT) == 0) {
                if (Gfx.stringWidth(line, Gfx.getFont(2)) < clipWidth) { // align within the clip only if the line fits
                    if ((alignFlags & Graphics.RIGHT) != 0) {
                        x += clipWidth;
                    } else if ((alignFlags & Graphics.HCENTER) != 0) {
                        x += clipWidth / 2;
                    }
                } else {
                    alignFlags &= ~(Graphics.RIGHT | Graphics.HCENTER);
                    alignFlags |= Graphics.LEFT;
                }
            }
            Gfx.drawText(g, x, y, line, 2, alignFlags, mode, color, color2);
        } else {
            // Only the first scrolling line painted after a clear is laid out; later calls reuse
            // lineLayout until a selection change, scroll key, animation or reset clears
            // needsRelayout.
            if (!needsRelayout) {
                needsRelayout = true;
                lineLayout = Gfx.layoutText(lineLayout, line, 2, clipX, clipY, clipWidth, clipHeight, alignFlags, mode, color, color2);
            }
            Gfx.drawText(g, lineLayout, line, 2);
            Gfx.resetClip(g);
        }
    }

    public final void paintText(Graphics g, String text, int marginLeft, int alignFlags, int mode, int color, int color2, int top) {
        int x = clipX, y = top;
        // drawn with font 2 and anchor 17
        int lineHeight = Gfx.getLineHeight(2);
        // 17 has bit 1 set, so x becomes the column midpoint; contentLeft 2 and contentRight 238
        // give 120.
        if ((17 & 1) != 0) { // ALIGN_HCENTER
			x = (contentLeft + contentRight) / 2;
		} else if ((17 & 8) != 0) { // ALIGN_RIGHT
			x = contentRight;
		}
		// The whole text is drawn as one unwrapped line at y = top.
		String[] lines = new String[]{text};
		if (lines != null) {
			for (int a = 0; a < lines.length; a++) {
				Gfx.drawText(g, x, y + a * lineHeight, lines[a], 2, 17, mode, color, color2);
			}
		}
    }

    public final void paintLines(Graphics g, String[] lines, int font, int alignFlags, int mode, int color, int color2) {
        paintLinesRange(g, lines, 0, lines.length, font, alignFlags, mode, color, color2);
    }

    public final void paintLinesRange(Graphics g, String[] lines, int start, int len, int font, int alignFlags, int mode, int color, int color2) {
        int y = clipY, lineHeight = Gfx.getLineHeight(font);
        int x = clipX, last = start + len;

        if ((alignFlags & Graphics.HCENTER) != 0) {
            x += clipWidth / 2;
        } else if ((alignFlags & Graphics.RIGHT) != 0) {
            x += clipWidth;
        }
        if (last > lines.length) {
            last = lines.length;
        }
        // Keeps the caller's x and width but widens the clip to the whole view band.
        g.setClip(g.getClipX(), contentTop, g.getClipWidth(), viewHeight);
        for (int a = start; a < last; a++) {
            if (y + lineHeight > contentTop) {
                Gfx.drawText(g, x, y, lines[a], font, alignFlags, mode, color, color2);
            }
            if ((y += lineHeight) > contentBottom) {
                break;
            }
        }
    }
}
