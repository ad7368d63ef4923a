/*
 * Loads packaged resources from the /res/ folder by table index, and draws part of an image
 * through a temporary clip. loadResource picks a name from imageNames or dataNames and opens it
 * through a throwaway instance into the static resourceStream. It then copies the stream into a
 * byte array in 1 KB chunks and closes it in finally. drawClippedImage is independent of loading:
 * it narrows the Graphics clip to the destination area, draws, and then restores the caller's
 * clip. Because every load goes through one static stream field, loads are expected not to
 * overlap.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Only static members are public. The private constructor exists only so that openResource can be
 * called on an instance.
 */
public final class ResourceLoader {
    /**
     * Set by openResource, then read and closed by loadResource. It holds whichever stream was
     * opened last and is shared by all calls.
     */
    private static DataInputStream resourceStream = null;
    /**
     * A position in this array is the image id passed to loadResource with isImage true. Entries
     * are paths relative to /res/, some in the map/ subfolder. Inserting or removing an entry
     * shifts every later id.
     */
    public static String[] imageNames = { "logo1.png", "logo2.png", "logox1.png", "logox2.png", "lighting.png", "background.png", "zylogo.png", "titlebox.png", "menutitle1.png", "blue.png", "secondtitle.png", "rect.png", "shadow50.png", "gamesrceen.png", "logo3.png", "map.png", "mapback.png", "map1.png", "shadow30.png", "vsback.png", "gamelode.png", "vsrect.png", "veeneger.png", "eneralhead.png", "iconrect.png", "long.png", "guangbiaorect.png", "flag1.png", "flag2.png", "flag3.png", "h1.png", "e1.png", "h2.png", "e2.png", "h3.png", "e3.png", "h4.png", "e4.png", "", "wenguan.png", "allperson.png", "", "wuqi.png", "think.png", "sea.png", "tree.png", "field.png", "mine.png", "lightGround.png", "grayGround.png", "flower.png", "tree1.png", "red.png", "green.png", "shadow.png", "blackground.png", "ftype.png", "town.png", "updata_character.png", "updata_building.png", "updata_object.png", "arrows.png", "unit_villager.png", "unit_detective.png", "unit_infantryman.png", "unit_armor.png", "unit_archer.png", "unit_cavalier.png", "unit_scout.png", "unit_battering.png", "unit_mangone.png", "unit_general.png", "building_buildinprogress.png", "building_foodcamp.png", "building_minecamp.png", "building_workshop.png", "building_reconnaissance.png", "building_primminster.png", "building_mill1.png", "building_mill2.png", "building_blacksmith1.png", "building_blacksmith2.png", "building_archery1.png", "building_archery2.png", "building_stable1.png", "building_stable2.png", "building_TownCenter1.png", "building_TownCenter2.png", "building_TownCenter3.png", "building_TownCenter4.png", "building_barracks1.png", "building_barracks2.png", "building_barracks3.png", "building_farm1.png", "building_farm2.png", "building_farm3.png", "building_woodarrow.png", "building_stondarrow.png", "building_railarrow.png", "building_firearrow.png", "building_general1.png", "building_general2.png", "guangbiao.png", "logotitle.png", "secondbackground.png", "back1.png", "back2.png", "back3.png", "              ", "map/water0.png", "map/water1.png", "map/water2.png", "map/water3.png", "map/water4.png", "map/water5.png", "map/water6.png", "map/water7.png", "map/water8.png", "map/water9.png", "map/water10.png", "map/water11.png", "map/water12.png", "map/water13.png", "map/water14.png", "map/water15.png", "map/water16.png", "map/water17.png", "map/water18.png", "map/nitu0.png", "map/nitu1.png", "map/nitu2.png", "map/nitu3.png", "map/nitu4.png", "map/nitu5.png", "map/nitu6.png", "map/nitu7.png", "map/nitu8.png", "map/nitu9.png", "map/nitu10.png", "map/nitu11.png", "map/nitu12.png", "map/nitu13.png", "map/nitu14.png", "map/nitu15.png", "map/nitu16.png", "map/nitu17.png", "logox1back.png", "map/suishi.png", "map/qiancao.png", "map/field1.png", "fire1.png", "ask.png", "map/caopi1.png", "map/caopi2.png", "map/caopi3.png", "map/caopi4.png", "map/caopi5.png", "map/caopi6.png", "map/caopi7.png", "map/caopi8.png", "map/caopi9.png", "map/caopi10.png", "map/caopi11.png", "map/caopi12.png", "map/caopi13.png", "map/caopi14.png", "map/caopi15.png", "map/caopi16.png", "banColor.png", "gamelode1.png", "t00.png", "t01.png", "t02.png", "t03.png", "t10.png", "t11.png", "t12.png", "t13.png", "t20.png", "t21.png", "t22.png", "t23.png", "t30.png", "t31.png", "t32.png", "t33.png", "guangdian.png", "map/bianjie1.png", "map/bianjie2.png", "map/bianjie3.png", "map/bianjie4.png", "map/bianjie5.png", "map/bianjie6.png", "map/bianjie7.png", "map/bianjie8.png", "housebackground.png", "pid0.png", "pid1.png", "pid2.png", "pid3.png", "pid4.png", "pid5.png", "pid6.png", "pid7.png" };
    /**
     * A position in this array is the data id passed to loadResource with isImage false. As with
     * imageNames, ids are positions, so reordering entries changes which file each id loads.
     */
    public static String[] dataNames = { "menu.bin", "validTab.bin", "cosTable.bin", "bigSpot.bin", "ageLink.bin", "animMidp.bin", "tabSequence.bin", "playerParameter.bin", "price.bin", "createNum.bin", "unit_villager.sprite", "unit_detective.sprite", "unit_infantryman.sprite", "unit_armor.sprite", "unit_archer.sprite", "unit_cavalier.sprite", "unit_scout.sprite", "unit_battering.sprite", "unit_mangone.sprite", "unit_general.sprite", "tutorial01.map", "tutorial01.trg", "fire1.sprite", "script/qc.map", "script/qh.map", "script/qz.map", "script/qw.map", "script/qy.map", "script/qg.map", "script/cq.map", "fire2.sprite", "script/ch.map", "script/cz.map", "script/cw.map", "script/cy.map", "script/cg.map", "script/hq.map", "script/hc.map", "             ", "script/hz.map", "script/hw.map", "script/hy.map", "script/hg.map", "script/zq.map", "script/zc.map", "script/zh.map", "             ", "script/zw.map", "script/zy.map", "script/zg.map", "script/wq.map", "script/wc.map", "script/wh.map", "script/wz.map", "script/      ", "script/wy.map", "script/wg.map", "script/yq.map", "script/yc.map", "script/yh.map", "script/yz.map", "script/yw.map", "script/      ", "script/yg.map", "script/gq.map", "script/gc.map", "script/gh.map", "script/gz.map", "script/gw.map", "script/gy.map", "      ", "script/      ", "script/qc.trg", "script/qh.trg", "script/qz.trg", "script/qw.trg", "script/qy.trg", "script/qg.trg", "script/cq.trg", "script/      ", "script/ch.trg", "script/cz.trg", "script/cw.trg", "script/cy.trg", "script/cg.trg", "script/hq.trg", "script/hc.trg", "script/      ", "script/hz.trg", "script/hw.trg", "script/hy.trg", "script/hg.trg", "script/zq.trg", "script/zc.trg", "script/zh.trg", "script/      ", "script/zw.trg", "script/zy.trg", "script/zg.trg", "script/wq.trg", "script/wc.trg", "script/wh.trg", "script/wz.trg", "script/      ", "script/wy.trg", "script/wg.trg", "script/yq.trg", "script/yc.trg", "script/yh.trg", "script/yz.trg", "script/yw.trg", "script/      ", "script/yg.trg", "script/gq.trg", "script/gc.trg", "script/gh.trg", "script/gz.trg", "script/gw.trg", "script/gy.trg", "      ", "main.trg", "cartoon1.map", "cartoon1.trg", "cartoon2.map", "cartoon2.trg", "cartoon3.map", "cartoon3.trg" };

    private ResourceLoader() {
    }

    /**
     * Prefixes "/res/" to the name, so "map/water0.png" resolves to "/res/map/water0.png" on the
     * classpath. Its only result is the new value of resourceStream.
     */
    private void openResource(String fileName) {
        try {
            // getResourceAsStream returns null for a missing resource rather than throwing. The
            // wrapper is still built, and the failure only shows when loadResource reads from it.
            resourceStream = new DataInputStream(this.getClass().getResourceAsStream("/res/" + fileName));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Reads a whole resource; isImage picks the image table, otherwise the data table. Returns null on failure.
    public static byte[] loadResource(int index, boolean isImage) {
        // Any exception ends in the catch and yields null, so callers must check for null. This
        // covers an index outside the chosen table, a missing resource (reading a null-wrapped
        // stream throws NullPointerException) and an I/O error.
        try {
            if (isImage) {
                (new ResourceLoader()).openResource(imageNames[index]);
                // Logs the index and file name to standard output on every load.
                System.out.println("加载资源" + index + "文件名字 " + imageNames[index]);
            } else {
                (new ResourceLoader()).openResource(dataNames[index]);
                System.out.println("加载资源" + index + "文件名字 " + dataNames[index]);
            }

            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // The total size is not known in advance, so the loop reads until read returns -1. A
            // 2500-byte file might arrive as 1024, 1024 and 452 bytes, though any read may return
            // fewer.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = resourceStream.read(buffer, 0, buffer.length)) != -1) {
                data.write(buffer, 0, length);
            }
            // The returned array is sized exactly to the bytes read. An empty resource gives a
            // zero-length array, not null.
            return data.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            // Closing happens on success and failure alike. Any exception from close is ignored,
            // so it cannot replace the returned array or the null.
            try {
                resourceStream.close();
            } catch (Exception e) {
            }
        }
    }

    // Draws the part of the image starting at (srcX, srcY) into a width x height area at (destX, destY),
    // limited to the screen and the current clip, then restores the clip.
    public static void drawClippedImage(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int destX, int destY, int anchor) {
        // Saves the caller's clip so it can be put back after drawing.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int left = destX;
        int top = destY;
        // Right and bottom start from the destination rectangle, capped through MathUtil.min at
        // GameScreen's screen width and height. For example, destX 10, width 50 and screenWidth 40
        // give right 40.
        int right = MathUtil.min(GameScreen.screenWidth, destX + width);
        int bottom = MathUtil.min(GameScreen.screenHeight, destY + height);
        // Each side is then pulled inside the current clip. Continuing the example with clipX 0
        // and clipWidth 30, right becomes 30 and the drawn width is 20. If the area lies wholly
        // outside the clip, right - left or bottom - top comes out zero or negative.
        if (left < clipX) {
            left = clipX;
        }

        if (right > clipX + clipWidth) {
            right = clipX + clipWidth;
        }

        if (top < clipY) {
            top = clipY;
        }

        if (bottom > clipY + clipHeight) {
            bottom = clipY + clipHeight;
        }

        // The narrowed clip confines the draw to the computed area, so only the wanted part of the
        // image appears.
        graphics.setClip(left, top, right - left, bottom - top);
        graphics.clipRect(left, top, right - left, bottom - top);
        // Offsetting by the source origin puts image pixel (srcX, srcY) at (destX, destY) when the
        // anchor is top-left. For example, srcX 32 and destX 10 place the image's left edge at
        // -22, and the clip hides everything left of x 10.
        graphics.drawImage(image, destX - srcX, destY - srcY, anchor);
        // Restores the saved clip so that later drawing on the same Graphics is not limited to
        // this area.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
    }
}
