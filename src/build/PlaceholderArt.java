// Writes the app's placeholder art for the build: small PNGs of one solid colour each.
// Run as: java src/build/PlaceholderArt.java <output folder>
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

public class PlaceholderArt {

    public static void main(String[] args) throws Exception {
        File out = new File(args[0]);
        // The loading bar: its fill, its track and a see-through frame over both.
        png(out, "res/drawable/img_pro_bar.png", 64, 8, 0xFFFF8C00);
        png(out, "res/drawable/img_pro_bg.png", 64, 8, 0xFF404040);
        png(out, "res/drawable/img_pro_box.png", 64, 8, 0x40FFFFFF);
        // The cover over the game view until the page has loaded.
        png(out, "res/drawable/load_006.png", 32, 32, 0xFF102450);
        // The login page's backgrounds that the web view answers from the assets.
        png(out, "assets/login_bg_002.png", 32, 32, 0xFFC03030);
        png(out, "assets/login_bg_003.png", 32, 32, 0xFF30A040);
        png(out, "assets/login_bg_004.png", 32, 32, 0xFF3060C0);
        png(out, "assets/login_bg_011.png", 32, 32, 0xFFA040B0);
    }

    private static void png(File out, String name, int width, int height, int argb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, argb);
            }
        }
        File file = new File(out, name);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }
}
