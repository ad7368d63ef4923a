package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A unit or fire animation read from a .sprite file:
// u8 action count; per action u8 frame count; per frame s16 srcX, srcY, width, height, s8 dx, dy, u8 ticks.
public final class AnimatedSprite {
    public int state;
    public boolean hidden;
    private int imageId;
    private int side;
    private short[][] frames;
    private int frame;
    private int tick;
    private boolean finished;

    public AnimatedSprite(String spriteFile, int imageId, int side) {
        this.imageId = imageId;
        this.side = side;
        int index = 0;
        while (!ResourceLoader.dataNames[index].equals(spriteFile)) {
            index++;
        }
        byte[] data = ResourceLoader.loadResource(index, false);
        int actions = data[0] & 255;
        int offset = 1 + actions;
        frames = new short[actions][];
        for (int a = 0; a < actions; a++) {
            int count = data[1 + a] & 255;
            frames[a] = new short[count * 7];
            for (int f = 0; f < count * 7; f += 7) {
                for (int k = 0; k < 4; k++) {
                    frames[a][f + k] = (short) ((data[offset] << 8) | (data[offset + 1] & 255));
                    offset += 2;
                }
                frames[a][f + 4] = data[offset++];
                frames[a][f + 5] = data[offset++];
                frames[a][f + 6] = (short) (data[offset++] & 255);
            }
        }
        state = 0;
        hidden = false;
        reset();
    }

    public void reset() {
        frame = 0;
        tick = 0;
        finished = false;
    }

    // true once action anim is the current one and has played its last frame
    public boolean hasState(int anim) {
        return state == anim && finished;
    }

    public void draw(Graphics g, int anim, int x, int y, int a, int b, int flip) {
        Image image = GameScreen.loadImage(imageId, side);
        if (image == null) {
            return;
        }
        short[] list = frames[anim % frames.length];
        int f = (frame % (list.length / 7)) * 7;
        int width = list[f + 2];
        int height = list[f + 3];
        int dx = x + a - list[f + 4];
        int dy = y + b - list[f + 5];
        if (flip == 1) {
            for (int column = 0; column < width; ++column) {
                ResourceLoader.drawClippedImage(g, image, list[f] + width - 1 - column, list[f + 1], 1, height, dx + column, dy, 0);
            }
        } else {
            ResourceLoader.drawClippedImage(g, image, list[f], list[f + 1], width, height, dx, dy, 0);
        }
    }

    // one tick of action anim; the death actions 6 and 7 stay on their last frame
    public void setState(int anim) {
        short[] list = frames[anim % frames.length];
        int count = list.length / 7;
        if (++tick < list[frame % count * 7 + 6]) {
            return;
        }
        tick = 0;
        if (frame + 1 < count) {
            frame++;
        } else if (anim == 6 || anim == 7) {
            finished = true;
        } else {
            frame = 0;
            finished = true;
        }
    }
}
