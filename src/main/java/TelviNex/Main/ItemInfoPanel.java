/*
 * Builds and draws the detail panel for one shop or inventory entry, which is an item, unit, loot
 * or ship. setEntry turns the entry into two overlapping ScrollText columns: labels on the left
 * and right-aligned values. For items it also adds a description and the best-price notes. paint
 * draws the icon, the name and both columns. setVisible, applyInput and render form a separate 3D
 * ship view. setVisible saves the renderer's camera, builds a camera and model for `entry.ship`,
 * and restores the old camera when hidden. applyInput turns key bits into decaying rotation
 * speeds, and render applies the resulting pitch and yaw to the model. setEntry must run before
 * paint or setVisible(true), and setVisible(true) must run before render.
 */
package TelviNex.Main;

import TelviNex.Camera;
import TelviNex.Factory;
import TelviNex.FaceSprites;
import TelviNex.GameState;
import TelviNex.GameData;
import TelviNex.Globals;
import TelviNex.ItemAttributes;
import TelviNex.Item;
import TelviNex.Entry;
import TelviNex.Loader2;
import TelviNex.MenuRenderer;
import TelviNex.Model;
import TelviNex.SceneNode;
import TelviNex.ScrollText;
import TelviNex.ShipOffsets;
import TelviNex.Upgrade;
import TelviNex.TextRenderer;

import javax.microedition.lcdui.Image;

public final class ItemInfoPanel {

    /**
     * Attribute indices never listed, found by a linear scan in setEntry.
     */
    private final short hiddenAttributes[] = {
        0, 1, 4, 5, 6, 7, 8, 35, 36
    };

    /**
     * Indexed by attribute number 0..36, 37 entries, matching the loop bound in setEntry. A null
     * entry means the number is shown bare.
     */
    private final String[] unitsuffixes = {
        null, null, null, null, null, null, null, null, null, null,
        null, "ms", "m", "km/h", "m", null, null, "ms", null, "%",
        "%", null, "ms", "%", "ms", "ms", "%", "ms", null, null,
        "%", "%", null, "ms", "ms", null, null
    };
    private Entry entry;
    private Image itemIcons;
    private Image itemIconsAlt;
    private Image shipIcons;
    private Image shipIconsAlt;
    private ScrollText labelBox;
    private ScrollText valueBox;
    private boolean visible;
    private Camera camera;
    private Camera previousCamera;
    private Model shipNode;
    /**
     * The four speeds come from applyInput: each is set to the key pressure while its key is held,
     * and is multiplied by 0.9 on every call after release.
     */
    private float leftSpeed;
    private float downSpeed;
    /**
     * Pitch is clamped to -256..768 in applyInput. Yaw is unbounded. Both are cast to int in
     * render.
     */
    private float pitch;
    private float upSpeed;
    private float yaw;
    private float rightSpeed;
    private short values[];
    /**
     * Lowest-price note for the current item, or null when no price is recorded. secondaryInfo
     * holds the highest-price note.
     */
    private String primaryInfo;
    private String secondaryInfo;



    /**
     * Sets up the label and value columns.
     */
    public ItemInfoPanel() {
        // Both boxes cover the same rectangle, screenHeight - 76 high, so they overlay as two
        // columns: labels left-aligned in font 1, and values right-aligned in font 0.
        labelBox = new ScrollText(10, 40,
                Globals.screenWidth - 20,
                Globals.screenHeight - 40 - 16 - 20, "");
        labelBox.setFont(1);

        valueBox = new ScrollText(10, 40,
                Globals.screenWidth - 20,
                Globals.screenHeight - 40 - 16 - 20, "");
        valueBox.setRightAligned(true);
        valueBox.setFont(0);
    }

    /**
     * Sets the item to display, and generates a long informative paragraph
     * describing the item.
     */
    public final void setEntry(Entry entry, Image itemIcons, Image itemIconsAlt, Image shipIcons,
            Image shipIconsAlt, boolean showPrice) {
        this.entry = entry;
        this.itemIcons = itemIcons;
        this.itemIconsAlt = itemIconsAlt;
        this.shipIcons = shipIcons;
        this.shipIconsAlt = shipIconsAlt;

        String labelText = "";
        String valueText = "";

        // Items, units and loot share the attribute listing. Ships take the else branch, which
        // returns before the padding step.
        if (entry.isItem() || entry.isUnit() || entry.isLoot()) {

            Item itemdata;
            // Item entries carry their own Item. Units and loot look one up in GameData by item
            // id.
            if (entry.isItem()) {
                itemdata = entry.item;
            } else if (entry.isUnit()) {
                itemdata = GameData.getItems()[entry.getItemId()];
            } else {
                itemdata = GameData.getItems()[entry.getItemId()];
            }

            // Skip the attributes listed in hiddenAttributes and those the item lacks.
            boolean hidden;
            int value;
            int raw;
            // Scans every attribute 0..36. An attribute makes a row only if it is not hidden and
            // its value is not Item.ABSENT.
            for (int attribute = 0; attribute < 37; attribute++) {
                value = attribute;
                hidden = false;
                for (int k = 0; k < hiddenAttributes.length; k++) {
                    if (hiddenAttributes[k] == value) {
                        hidden = true;
                        break;
                    }
                }
                if (hidden) {
                    continue;
                }
                raw = itemdata.getAttribute(attribute);
                if (raw == Item.ABSENT) {
                    continue;
                }

                // Rows are joined with a newline in both columns at the same time, so row N of the
                // labels matches row N of the values. The first row has no leading newline.
                if (!labelText.equals("")) {
                    labelText = labelText + "\n";
                    valueText = valueText + "\n";
                }
                labelText = labelText + Globals.strings.get(ItemAttributes.labelIds[attribute]);

                // Attributes 28, 29 and 21 show string 39 when the value is zero and string 38
                // otherwise, instead of a number.
                if ((attribute == 29 || attribute == 28)) {
                    value = raw;
                    valueText = valueText + Globals.strings.get((value == 0 ? 39 : 38));
                } else if (attribute == 21) {
                    value = raw;
                    valueText = valueText + Globals.strings.get((value == 0 ? 39 : 38));
                } else if (attribute == 2) {
                    // Attribute 2 picks one string from a block starting at 98, offset by the
                    // value.
                    value = raw;
                    valueText = valueText + Globals.strings.get(98 + value);
                } else {
                    value = raw;
                    if (attribute == 13) {
                        // Attribute 13 is stored divided by 250 and is shown multiplied back, so a
                        // stored 4 displays 1000.
                        value *= 250;
                    } else if (attribute == 12) {
                        // Scales attribute 12 from per-hour to the attribute-13 rate, then rounds
                        // to hundreds. With r = raw % 100, (raw + r) % 100 is 0 only when r is 0
                        // or 50. So 2050 becomes 2100, while 2070 and 2030 both become 2000.
                        // Example: value 7200 with attribute 13 at 4 gives (7200 / 3600) * 1000 =
                        // 2000.
                        raw = (int) ((value / 3600.0f)
                                * (itemdata.getAttribute(13) * 250));
                        value = (((raw + ((raw % 100)))
                                % 100 == 0) ? (raw + ((raw % 100)))
                                : (raw - ((raw % 100))));
                    }

                    valueText = valueText + value;
                    if (unitsuffixes[attribute] != null) {

                        valueText = valueText + unitsuffixes[attribute];
                    }
                }
            }

            // Add the sale information, if required.
            if (!entry.isUnit() && !entry.isLoot()) {
                // The price row is shown only for plain items, and only when showPrice is set.
                if (showPrice) {

                    labelText = labelText + "\n" + Globals.strings.get(36);
                    // The price is grouped with formatThousands.
                    valueText = valueText + "\n" + MenuRenderer.formatThousands(itemdata.getPrice());
                }
            }

            if (entry.isItem()) {
                new Loader2();
                // The station array is indexed by the station numbers stored in
                // GameState.lowestPriceStations and highestPriceStations.
                Upgrade stations[] = Loader2.getStations();

                // A lowest price above 0 means one is recorded. String 95 is used when the station
                // index equals GameState.getHero().getIndex(), and 93 otherwise. Then "#C" is
                // replaced by the price and "#S" by that station's name.
                if (GameState.lowestPrices[entry.getItemId()] > 0) {
                    if (GameState.lowestPriceStations[entry.getItemId()] == GameState
                            .getHero().getIndex()) {
                        primaryInfo = Globals.strings.get(95);
                    } else {
                        primaryInfo = Globals.strings.get(93);
                    }
                    primaryInfo = GameState.replaceSubstring(primaryInfo, GameState.lowestPrices[entry.getItemId()] + "", "#C");
                    primaryInfo = GameState.replaceSubstring(primaryInfo,
                            stations[GameState.lowestPriceStations[entry.getItemId()]].getName(), "#S");
                } else {
                    primaryInfo = null;
                }
                // Same scheme for the highest price, using string 96 when the station matches the
                // hero's index and 94 otherwise.
                if (GameState.highestPrices[entry.getItemId()] > 0) {
                    if (GameState.highestPriceStations[entry.getItemId()] == GameState
                            .getHero().getIndex()) {
                        secondaryInfo = Globals.strings.get(96);
                    } else {
                        secondaryInfo = Globals.strings.get(94);
                    }
                    secondaryInfo = GameState.replaceSubstring(secondaryInfo, GameState.highestPrices[entry.getItemId()] + "",
                            "#C");
                    secondaryInfo = GameState.replaceSubstring(secondaryInfo,
                            stations[GameState.highestPriceStations[entry.getItemId()]].getName(),
                            "#S");
                } else {
                    secondaryInfo = null;
                }
                // Item descriptions live at 1199 plus the item id, ship descriptions at 1375 plus
                // the ship index.
                labelText = labelText + "\n\n" + Globals.strings.get(1199 + entry.getItemId());
                // Each note is added to the label column only, so it flows below the aligned rows
                // as free text.
                if (primaryInfo != null) {
                    labelText = labelText + "\n\n" + primaryInfo;
                }
                if (secondaryInfo != null) {
                    labelText = labelText + "\n\n" + secondaryInfo;
                }
            } else if (entry.isUnit() || entry.isLoot()) {
                labelText = labelText + "\n\n" + Globals.strings.get(1199
                        + entry.getItemId());
            }
        } else {
            if (entry.isShip()) {
                // Ship rows are fixed. The labels get one more line than the values: the last
                // label is the description (1375 plus the ship index), and the price value lines
                // up with the price label (string 36).
                labelText = labelText + Globals.strings.get(60);
                valueText = valueText + entry.ship.getArmor();
                labelText = labelText + "\n" + Globals.strings.get(61);
                valueText = valueText + "\n" + entry.ship.getCargoCapacity();
                labelText = labelText + "\n" + Globals.strings.get(123);
                valueText = valueText + "\n" + entry.ship.getSlotCount(0);
                labelText = labelText + "\n" + Globals.strings.get(124);
                valueText = valueText + "\n" + entry.ship.getSlotCount(1);
                labelText = labelText + "\n" + Globals.strings.get(125);
                valueText = valueText + "\n" + entry.ship.getSlotCount(2);
                labelText = labelText + "\n" + Globals.strings.get(127);
                valueText = valueText + "\n" + entry.ship.getSlotCount(3);
                labelText = labelText + "\n" + Globals.strings.get(59);
                // Handling is a fraction shown as a whole number, so 0.75 displays 75.
                valueText = valueText + "\n" + (int) (entry.ship.getHandling() * 100.0f);
                labelText = labelText + "\n" + Globals.strings.get(36);
                labelText = labelText + "\n" + Globals.strings.get(entry.ship.getIndex() + 1375);
                valueText = valueText + "\n" + MenuRenderer.formatThousands(entry.getPrice());
                labelBox.setText(labelText);
                valueBox.setText(valueText);
                // Resets the 3D view to a starting yaw of 1900 with no pitch and no residual spin,
                // so each new ship starts from the same angle.
                yaw = 1900.0f;
                pitch = 0.0f;
                downSpeed = 0.0f;
                upSpeed = 0.0f;
                leftSpeed = 0.0f;
                rightSpeed = 0.0f;
            }
            // Entries that are neither item-like nor a ship set no text, so the boxes keep
            // whatever the previous entry showed.
            return;
        }

        labelBox.setText(labelText);
        valueBox.setText(valueText);


        // Pad the value column so both columns have the same number of lines.
        int pad = labelBox.getLineCount() - valueBox.getLineCount();
        for (int i = 0; i < pad; i++) {
            valueText = valueText + "\n";
        }
        valueBox.setText(valueText);
    }

    /**
     * Both boxes scroll by the same delta so the label and value rows stay side by side.
     */
    public final void setScroll(int delta) {
        labelBox.scrollUp(delta);
        valueBox.scrollUp(delta);

    }

    public final void adjustScroll(int delta) {
        labelBox.scroll(delta);
        valueBox.scroll(delta);

    }

    /**
     * Returns whether the panel is being displayed.
     */
    public final boolean isVisible() {
        return visible;
    }

    /**
     * Draws the item panel.
     */
    public final void paint() {
        // When the 3D view is off, the menu background and frame are drawn here. render draws its
        // own background and frame when the view is on.
        if (!visible) {
        	MenuRenderer.drawMenuBackground();
            MenuRenderer.drawFrame(Globals.strings.get(212));
        }

        if (entry.isItem() || entry.isUnit() || entry.isLoot()) {
            Item item;
            if (entry.isItem()) {
                item = entry.item;
            } else if (entry.isUnit()) {
                item = GameData.getItems()[entry.getItemId()];
            } else {
                item = GameData.getItems()[entry.getItemId()];
            }
            // Item names are looked up at 569 plus the item index, and ship names at 532 plus the
            // ship index. The name is drawn just right of the icon, at its width plus 5-pixel
            // margins.
            FaceSprites.drawItemSlot(item.getIndex(), item.getVariant(), itemIcons,
                    itemIconsAlt, 5, 27, 6);
            int sx = 5 + FaceSprites.cellWidth + 5;
            TextRenderer.drawLabel(Globals.strings.get(569
                    + item.getIndex()), sx, 18, 1);
        } else if (entry.isShip()) {
            FaceSprites.drawLargeFacingIcon(entry.ship.getIndex(),
                    entry.ship.getVariant(), shipIcons, shipIconsAlt, 5, 27, 6);
            int sx = 5 + FaceSprites.panelWidth + 5;
            TextRenderer.drawLabel(Globals.strings.get(532
                    + entry.ship.getIndex()), sx, 21, 1);
        }

        labelBox.draw();
        valueBox.draw();

    }

    public final void applyInput(int keyCode, int pressure) {
        // Input only turns the model while the 3D view is shown.
        if (!visible) {
            return;
        }
        // Key bits used: 4 is left, 0x20 right, 0x40 down and 2 up. A pressure of 10 released
        // decays to 9, then 8.1, and so on, one step per call.
        if (((keyCode & 4) != 0)) {
            leftSpeed = pressure;
        } else {
            leftSpeed *= 0.9f;
        }
        if (((keyCode & 0x20) != 0)) {
            rightSpeed = pressure;
        } else {
            rightSpeed *= 0.9f;
        }
        if (((keyCode & 0x40) != 0)) {
            downSpeed = pressure;
        } else {
            downSpeed *= 0.9f;
        }
        if (((keyCode & 2) != 0)) {
            upSpeed = pressure;
        } else {
            upSpeed *= 0.9f;
        }



        // A held up key lowers the pitch and a held down key raises it. The pitch is then clamped
        // to -256..768.
        pitch -= (upSpeed - downSpeed);
        if (pitch > 768.0f) {
            pitch = 768.0f;
        } else if (pitch < -256.0f) {
            pitch = -256.0f;
        }
        yaw += (leftSpeed - rightSpeed);
    }

    /**
     * Makes the panel visible or invisible.
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
        if (visible) {
            // The renderer's current camera is saved so the hide branch can restore it.
            previousCamera = Globals.renderer.getCamera();
            camera = Camera.create(Globals.screenWidth, Globals.screenHeight, 1000, 10, 0x7C18);
            // Uses `entry.ship`, so the entry must be a ship. The camera backs away by a per-ship
            // distance taken from ShipOffsets.
            camera.setPosition(0, 400, -ShipOffsets.cameraDistance[entry.ship.getIndex()]);
            camera.setRotation(256, 2048, 0);

            SceneNode shipModel = new Model();
            shipModel = null;

            // The loaded model is shifted by a per-ship offset and put under a new parent node, so
            // render can rotate the parent about its origin.
            shipModel = Factory.loadShipModel(entry.ship.getIndex(), entry.ship.getVariant());
            shipModel.setTranslation(0, 0, ShipOffsets.modelOffset[entry.ship.getIndex()]);
            shipNode = new Model();
            shipNode.addChild(shipModel);

        } else {
            if (previousCamera != null) {
                Globals.renderer.setCamera(previousCamera);
            }
        }
    }

    public final void render() {
        // Pitch and yaw are truncated to int each frame before being applied to the parent node.
        shipNode.setRotation((int) pitch, (int) yaw, 0);
        MenuRenderer.drawMenuBackground();

        try {
            Globals.renderer.setCamera(camera);
            Globals.renderer3D.bindTarget(Globals.graphics);
            Globals.renderer.render(shipNode);
            Globals.renderer.renderFrameAt(System.currentTimeMillis());
            Globals.renderer3D.flush();
            Globals.renderer3D.releaseTarget();
        } catch (Exception e) {
            Globals.renderer3D.releaseTarget();
            e.printStackTrace();
        }

        // The frame is drawn after the 3D pass so it sits on top of the ship.
        MenuRenderer.drawTitledFrame(Globals.strings.get(212), false);
    }
}
