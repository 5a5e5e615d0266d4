// Build step (run by pom.xml before aapt): writes the app's placeholder art into the assets folder
// given, each image one solid shape with a word (controls: _Normal blue, _Down dark blue,
// _Selected orange), short silent sounds into the raw folder given, and a copy of a font that the
// machine has as fonts/Font.otf. Usage: java Placeholders.java <assets dir> <raw dir>
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import javax.imageio.ImageIO;
import javax.sound.sampled.*;

/**
 * Writes placeholder art, silent sounds and a font for the app's build, each image a solid colour
 * block with an optional centred label. main first sets the output root A from its first argument,
 * since every image path is built on it. It then walks fixed tables of names: control turns a
 * button name into one image per listed state, choosing the colour from the state, and hands each
 * to asset. asset decides between one image and a small/big pair and calls png, which draws,
 * labels and encodes the picture. After the images, main copies a system font into the assets
 * folder and writes the silent WAV files into the folder named by the second argument.
 */
public class Placeholders {
  static String A;
  /**
   * A null or empty word leaves a plain block. Parent folders are created before ImageIO encodes
   * the image in fmt, and every caller here passes "png".
   */
  static void png(String path, int w, int h, Color bg, String word, Color fg, String fmt) throws Exception {
    BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = im.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setColor(bg); g.fillRect(0, 0, w, h);
    if (word != null && !word.isEmpty()) {
      // The size is the smaller of 60% of the height and 1.2 times the width per character, but
      // never below 8. Example: 178×86 with "Download" (8 chars) gives min(51, 26) = 26; 20×20
      // with "x" gives min(12, 24) = 12. Math.max(1, …) keeps the division defined.
      int size = Math.max(8, Math.min(h * 6 / 10, (int)(w * 1.2 / Math.max(1, word.length()))));
      g.setFont(new Font("DejaVu Sans", Font.BOLD, size));
      FontMetrics fm = g.getFontMetrics();
      g.setColor(fg);
      // x centres the measured text width. drawString needs the baseline, so the ascent is added
      // to the top of a vertically centred line box.
      g.drawString(word, (w - fm.stringWidth(word)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
    }
    File f = new File(path); f.getParentFile().mkdirs();
    ImageIO.write(im, fmt, f);
  }
  /**
   * The one-argument Color constructor reads 0xRRGGBB and makes the colour fully opaque.
   */
  static Color hex(int c) { return new Color(c); }
  /**
   * Shared label colours: dark for light backgrounds and the orange Selected state, white for
   * strong fills.
   */
  static final Color DARK = hex(0x222222), WHITE = Color.WHITE;

  // name -> {w, h, bg, word, textColor}
  static void asset(String name, boolean cal, int w, int h, int bg, String word, Color fg) throws Exception {
    if (cal) {
      png(A + name.replace(".", "@Small."), w, h, hex(bg), word, fg, "png");
      // The big size uses integer arithmetic and truncates. A 400×240 background becomes 640×360,
      // and a 44×44 button becomes 70×66 (352/5 = 70).
      png(A + name.replace(".", "@Big."), w * 8 / 5, h * 3 / 2, hex(bg), word, fg, "png");
    } else png(A + name, w, h, hex(bg), word, fg, "png");
  }
  // a control: _Normal blue, _Down dark blue, _Selected orange
  static void control(String base, boolean cal, int w, int h, String word, String... states) throws Exception {
    // Only the states passed are written, as base_State.png. Every call here asks for Normal and
    // Down.
    for (String s : states) {
      // Any state other than Normal or Down falls through to orange. Only Selected gets dark text;
      // every other state gets white.
      int bg = s.equals("Normal") ? 0x3C7DD9 : s.equals("Down") ? 0x1E3F73 : 0xF0A030;
      asset(base + "_" + s + ".png", cal, w, h, bg, word, s.equals("Selected") ? DARK : WHITE);
    }
  }

  public static void main(String[] args) throws Exception {
    // The first argument must be present or this line throws before anything is written. A missing
    // second argument only fails at the sound step, after the images and font exist.
    A = args[0] + "/";
    // backgrounds and boxes (light, so text drawn over them reads)
    asset("Common/Background.png", true, 400, 240, 0xBFE3F5, null, DARK);
    asset("IntroPage/Background.png", true, 400, 240, 0xF3EAD0, "KebiKiz", hex(0x8C5B4C));
    asset("ContentList/Background.png", true, 400, 240, 0xF6EFDD, null, DARK);
    asset("MainPage/Title.png", true, 160, 46, 0xFFD54A, "KebiKiz", DARK);
    asset("MainPage/MemberInfoBar.png", true, 188, 31, 0xFFF8E1, null, DARK);
    asset("MainPage/WoodBar1.png", true, 380, 24, 0xA0703C, null, DARK);
    asset("MainPage/WoodBar2.png", true, 380, 24, 0xA0703C, null, DARK);
    asset("MainPage/NoticeBox.png", true, 284, 99, 0xFFF3C4, null, DARK);
    asset("AppNoticePopup/BoxImg.png", true, 238, 171, 0xFFFBEF, null, DARK);
    asset("ContentList/AlignPopup_Box.png", true, 234, 152, 0xFFFBEF, null, DARK);
    asset("ContentList/FavorExplainImg.png", true, 269, 182, 0xFFFBEF, "No favorites", hex(0x8C5B4C));
    asset("FavoritePopup/BoxImg.png", true, 186, 112, 0xFFFBEF, null, DARK);
    asset("FavoritePopup/Msg_Add.png", true, 236, 44, 0xFFFBEF, "Add to favorites?", DARK);
    asset("FavoritePopup/Msg_Delete.png", true, 236, 44, 0xFFFBEF, "Delete favorites?", DARK);
    asset("FavoritePopup/Msg_Done.png", true, 236, 44, 0xFFFBEF, "Added!", DARK);
    asset("HowToUse/TopBar.png", true, 240, 35, 0x5A8F3C, null, WHITE);
    asset("HowToUse2/TopBar.png", true, 400, 33, 0x5A8F3C, null, WHITE);
    asset("HowToUse2/InfoImg.png", true, 200, 319, 0xFFFBEF, "Info", hex(0x8C5B4C));
    asset("LogInOutSystem/BGBox.png", true, 183, 87, 0xFFFBEF, null, DARK);
    asset("LogInOutSystem/LogInBox.png", true, 270, 171, 0xFFFBEF, "Hello!", hex(0x8C5B4C));
    asset("LogInOutSystem/LogOutBox.png", true, 270, 171, 0xFFFBEF, "Bye!", hex(0x8C5B4C));
    asset("LogInOutSystem/LogOutTypeBox.png", true, 275, 132, 0xFFFBEF, null, DARK);
    asset("MovieDownload/Box.png", true, 233, 138, 0xFFFBEF, null, DARK);
    asset("MovieDownload/Msg_Downloading.png", true, 165, 40, 0xFFFBEF, "Downloading", DARK);
    asset("MovieDownload/Msg_Ready.png", true, 165, 40, 0xFFFBEF, "Ready", DARK);
    asset("PaidSubject/TopBar.png", true, 400, 33, 0x5A8F3C, null, WHITE);
    asset("PaidSubject/CellBg.png", true, 400, 35, 0xF4F4F4, null, DARK);
    asset("PaidSubject/FreeIcon.png", true, 54, 60, 0xD94A4A, "Free", WHITE);
    asset("PaidSubject/PaidIcon.png", true, 54, 60, 0x3C9A5A, "Paid", WHITE);
    asset("SearchPage/BoxImg_1.png", true, 227, 32, 0xFFFBEF, null, DARK);
    asset("SearchPage/BoxImg_2.png", true, 227, 4, 0xFFFBEF, null, DARK);
    asset("SearchPage/BoxImg_3.png", true, 227, 13, 0xC8A060, null, DARK);
    asset("SearchPage/CellBg_Normal.png", true, 207, 40, 0xFFFFFF, null, DARK);
    asset("SearchPage/CellBg_Selected.png", true, 207, 40, 0xFFE9A8, null, DARK);
    asset("SearchPage/FreeMark.png", true, 33, 33, 0xD94A4A, "F", WHITE);
    asset("SearchPage/FavorBt_Selected.png", true, 40, 40, 0xF0A030, "★", DARK);
    asset("MoreApps/Box.png", true, 300, 210, 0xFFFBEF, null, DARK);
    // Entries with false are written once under their exact name and size, with no @Small/@Big
    // pair.
    asset("Common/NewIcon.png", false, 30, 32, 0xE53935, "N", WHITE);
    asset("ContentList/CellFrame_Normal.png", false, 177, 131, 0xE8DCC0, null, DARK);
    asset("ContentList/CellFrame_Down.png", false, 177, 131, 0xF0A030, null, DARK);
    asset("ContentList/CheckMark.png", false, 51, 63, 0x3C9A5A, "✓", WHITE);
    asset("ContentList/DownloadMark.png", false, 51, 63, 0x777777, "↓", WHITE);
    asset("ContentList/NewMark.png", false, 63, 41, 0xE53935, "NEW", WHITE);
    asset("ContentList/FreeMark.png", false, 63, 41, 0xD94A4A, "FREE", WHITE);
    asset("ContentList/AlignStateSaveCheckBt.png", true, 40, 31, 0x3C9A5A, "✓", WHITE);
    asset("Thums/DefaultThum.png", false, 120, 80, 0xCCCCCC, "...", DARK);
    // controls
    control("AppNoticePopup/CloseBt", true, 38, 44, "X", "Normal", "Down");
    control("AppNoticePopup/DoNotShowBt", true, 170, 44, "Don't show", "Normal", "Down");
    control("ContentList/AlignBt", true, 44, 44, "Sort", "Normal", "Down");
    control("ContentList/AlignByDownBt", true, 178, 86, "Download", "Normal", "Down");
    control("ContentList/AlignByListBt", true, 178, 86, "List", "Normal", "Down");
    control("ContentList/AlignByNewBt", true, 178, 86, "New", "Normal", "Down");
    control("ContentList/AlignByTitleBt", true, 178, 86, "Title", "Normal", "Down");
    control("ContentList/BackBt", true, 84, 55, "Back", "Normal", "Down");
    control("ContentList/DeleteBt", true, 44, 44, "Del", "Normal", "Down");
    control("ContentList/FavorBt", true, 44, 44, "Fav", "Normal", "Down");
    control("ContentList/SelectAllBt", true, 44, 44, "All", "Normal", "Down");
    // This button has only a Normal image. It is written directly in the Selected orange with dark
    // text, rather than through control.
    asset("ContentList/UnSelectAllBt_Normal.png", true, 44, 44, 0xF0A030, "None", DARK);
    control("ContentList/SequentialPlayBt", true, 102, 44, "Play all", "Normal", "Down");
    control("FavoritePopup/FavorBt", true, 230, 38, "Go to favorites", "Normal", "Down");
    control("FavoritePopup/NoBt", true, 96, 40, "No", "Normal", "Down");
    control("FavoritePopup/OkBt", true, 96, 40, "OK", "Normal", "Down");
    control("FavoritePopup/YesBt", true, 96, 40, "Yes", "Normal", "Down");
    control("HowToUse/HomeBt", true, 90, 70, "Home", "Normal", "Down");
    control("HowToUse2/CloseBt", true, 76, 47, "Close", "Normal", "Down");
    control("HowToUse2/PayBt1", true, 171, 47, "Pay", "Normal", "Down");
    control("HowToUse2/PayBt2", true, 313, 67, "Pay", "Normal", "Down");
    control("LogInOutSystem/JoinBt", true, 112, 42, "Join", "Normal", "Down");
    control("LogInOutSystem/LoginBt", true, 72, 78, "Login", "Normal", "Down");
    control("LogInOutSystem/PayInfoBt", true, 112, 41, "Pay info", "Normal", "Down");
    control("LogInOutSystem/LogOutTypeBt1", true, 170, 125, "Keep", "Normal", "Down");
    control("LogInOutSystem/LogOutTypeBt2", true, 170, 125, "Forget", "Normal", "Down");
    control("MainPage/FavorBt", true, 88, 88, "Fav", "Normal", "Down");
    control("MainPage/HowToUse", true, 44, 48, "?", "Normal", "Down");
    control("MainPage/LogInBt", true, 90, 38, "Login", "Normal", "Down");
    control("MainPage/LogOutBt", true, 90, 38, "Logout", "Normal", "Down");
    control("MainPage/PaidInfoBt", true, 44, 48, "Pay", "Normal", "Down");
    control("MainPage/SearchBt", true, 44, 48, "Find", "Normal", "Down");
    control("PaidSubject/HomeBt", true, 118, 66, "Home", "Normal", "Down");
    control("PaidSubject/LogOutBt", true, 154, 66, "Logout", "Normal", "Down");
    control("SearchPage/ClearBt", true, 20, 20, "x", "Normal", "Down");
    control("SearchPage/CloseBt", true, 36, 42, "X", "Normal", "Down");
    control("SearchPage/GoContentList", true, 100, 80, "List", "Normal", "Down");
    control("SearchPage/PlayBt", true, 135, 80, "Play", "Normal", "Down");
    control("SearchPage/SearchBt", true, 66, 46, "Find", "Normal", "Down");
    // The null word reaches png, so both cell button states are unlabelled blue blocks.
    control("SubCate/CellBt", true, 270, 30, null, "Normal", "Down");
    control("MoreApps/CloseBt", true, 38, 44, "X", "Normal", "Down");
    // digits and comma
    for (int i = 0; i < 10; i++) asset("MainPage/Num" + i + ".png", true, 18, 28, 0xFFF8E1, "" + i, DARK);
    asset("MainPage/Num_Comma.png", true, 6, 28, 0xFFF8E1, ",", DARK);
    // category buttons: one colour each
    String[] cats = {"aga","kor","num","eng","song","tale","think","science","world","hanja","chodung","free","new","favor"};
    // cats and cols are parallel: name i gets colour i. The loop runs to cats.length, so a shorter
    // cols would throw ArrayIndexOutOfBoundsException.
    int[] cols = {0xF48FB1,0xFFB74D,0x81C784,0x64B5F6,0xBA68C8,0x4DB6AC,0xFFD54F,0x90A4AE,0xA1887F,0xE57373,0x7986CB,0xFF8A65,0xAED581,0xFFF176};
    // The category name doubles as the label, and these images are written without a size pair.
    for (int i = 0; i < cats.length; i++) asset("MainPage/KebiBt_" + cats[i] + ".png", false, 120, 120, cols[i], cats[i], DARK);
    // more-apps button frames
    int[] frames = {1,2,3,4,7,8,9,10,11,12,14,16,18,19,21,23,25,27,29,31,33,34,35,36,37,38,39,41,43,45,47,49};
    // Frame 1 is the dark purple "Apps" image. Frames below 19 are light purple with white
    // numbers, and 19 and above are orange with dark numbers. For example, f = 12 gives 0xA98BE0
    // with a white "12", and f = 25 gives orange with a dark "25".
    for (int f : frames) asset("MoreApps/BtAni_" + f + ".png", true, 80, 100, f == 1 ? 0x8E6CCF : f < 19 ? 0xA98BE0 : 0xF0A030, f == 1 ? "Apps" : "" + f, f < 19 ? WHITE : DARK);
    Files.createDirectories(Paths.get(A + "fonts"));
    // The font comes from a fixed system path and overwrites any earlier copy. If that file is
    // absent, Files.copy throws and the build step stops before writing sounds.
    Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), Paths.get(A + "fonts/Font.otf"), StandardCopyOption.REPLACE_EXISTING);

    // short silent sounds (SoundManager, IntroPage, MoreAppsButton)
    for (String n : new String[]{"effect1","effect2","effect3","effect4","effect5","effect6","effect7","calnetec","hammer","kebi_voice1","kebi_voice2","kebi_voice3"}) {
      // 800 samples at 8000 Hz in mono give 0.1 s of sound per file.
      byte[] silence = new byte[800];
      // In unsigned 8-bit PCM, 0x80 (128) is the zero level, so every sample is silence; 0 would
      // be the lowest level instead.
      java.util.Arrays.fill(silence, (byte) 0x80);
      // 8000 Hz, 8 bits, one channel, unsigned. Byte order has no effect with one byte per sample.
      AudioFormat format = new AudioFormat(8000, 8, 1, false, false);
      // createDirectories does nothing when the folder already exists, so repeating it on every
      // pass is harmless.
      Files.createDirectories(Paths.get(args[1]));
      // The stream length counts frames. With one byte per frame, that equals silence.length.
      AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), format, silence.length), AudioFileFormat.Type.WAVE, new File(args[1], n + ".wav"));
    }
  }
}
