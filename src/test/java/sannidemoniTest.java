/*
 * Launches the sannidemoni class in a separate JVM and checks screen captures until each visual
 * part shows up before its deadline. The test instance is shared, and the tests run in @Order
 * sequence, so later tests depend on fields set earlier. startDemo sets the process, the screen
 * regions and startedAt. The first test records introSeenAt, and atTimeline measures every later
 * deadline from it. waitUntil refreshes the shared shot field, which fraction and the colour
 * checks then read, while output collects the child's text for the FadeIn check and for failure
 * messages.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Runs the demo once, as its user does, in a child process on this display, and watches the
 * screen with a Robot while its parts play in timeline order.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class sannidemoniTest {

  /**
   * Measured from startedAt, not from the intro, so it also covers JVM start-up and opening the
   * window.
   */
  static final long START_WAIT_MILLIS = 60000;
  /** How long past the end of its time window a part may still be awaited. */
  static final long SLACK_MILLIS = 10000;

  Process demo;
  long startedAt;
  long introSeenAt;
  /**
   * StringBuffer is synchronized, because the reader thread appends to it while test conditions
   * call indexOf on it.
   */
  final StringBuffer output = new StringBuffer();
  Robot robot;
  Rectangle screen;
  /**
   * A 300×300 square at the screen's middle; on 1920×1080 it spans x 810–1110 and y 390–690.
   */
  Rectangle centre;
  Rectangle topLeft;
  BufferedImage shot;

  @BeforeAll
  void startDemo() throws Exception {
    robot = new Robot();
    screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
    centre = new Rectangle(screen.width / 2 - 150, screen.height / 2 - 150, 300, 300);
    topLeft = new Rectangle(0, 0, screen.width / 4, screen.height / 4);

    // Uses the same java executable and classpath as the test JVM, so the demo class on the test
    // classpath is found.
    ProcessBuilder builder = new ProcessBuilder(
        System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
        "-classpath", System.getProperty("java.class.path"), "sannidemoni");
    // ALSA reads each file in this colon-separated list, so stubs/asound.conf, resolved against
    // the working directory, is loaded after the system config.
    builder.environment().put("ALSA_CONFIG_PATH",
        "/usr/share/alsa/alsa.conf:" + new File("stubs/asound.conf").getAbsolutePath());
    // Merging stderr into stdout lets the single reader thread drain both, so the child cannot
    // stall on a full, unread pipe.
    builder.redirectErrorStream(true);
    startedAt = System.currentTimeMillis();
    demo = builder.start();
    Thread reader = new Thread(() -> {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(demo.getInputStream()))) {
        for (String line; (line = in.readLine()) != null; ) {
          output.append(line).append('\n');
          System.out.println("[demo] " + line);
        }
      } catch (Exception ignored) {
        // the stream closes when the demo ends
      }
    });
    // A daemon thread does not keep the test JVM alive if the stream never closes.
    reader.setDaemon(true);
    reader.start();
  }

  @AfterAll
  void stopDemo() {
    // Still running here when an earlier test failed before the exit check.
    if (demo != null && demo.isAlive())
      demo.destroyForcibly();
  }

  @Test
  @Order(1)
  void startOpensFullScreenWindowAndDrawsIntro() {
    // Top-left coordinates of the 32-px squares in the right and bottom corners.
    int x = screen.width - 32, y = screen.height - 32;
    waitUntil("the intro's green at the centre", startedAt + START_WAIT_MILLIS, () -> greenIn(0.5, centre));
    // Timeline zero for every later deadline; if this test fails, it stays 0, so later deadlines
    // are already past and those tests fail at once.
    introSeenAt = System.currentTimeMillis();
    waitUntil("the intro's green in the screen's four corners", atTimeline(19), () -> greenIn(0.5,
        new Rectangle(0, 0, 32, 32), new Rectangle(x, 0, 32, 32), new Rectangle(0, y, 32, 32), new Rectangle(x, y, 32, 32)));
  }

  @Test
  @Order(2)
  void introCoversScreenWithGreenGrid() {
    int w = screen.width / 2, h = screen.height / 2;
    waitUntil("green in every quarter of the screen", atTimeline(19), () -> greenIn(0.3,
        new Rectangle(0, 0, w, h), new Rectangle(w, 0, w, h), new Rectangle(0, h, w, h), new Rectangle(w, h, w, h)));
  }

  @Test
  @Order(3)
  void cubeShowsAfterFadeIn() {
    Rectangle middle = new Rectangle(screen.width / 2 - 10, screen.height / 2 - 10, 20, 20);
    // Needs the demo's printed "alpha =", more than 80% cube colour in the middle 20×20 square,
    // and every sample black in two opposite 40×40 corners.
    waitUntil("FadeIn's output, then the green cube at the centre with black corners", atTimeline(29.5), () ->
        output.indexOf("alpha =") >= 0
        && fraction(middle, sannidemoniTest::isCubeFill) > 0.8
        && fraction(new Rectangle(0, 0, 40, 40), sannidemoniTest::isBlack) == 1
        && fraction(new Rectangle(screen.width - 40, screen.height - 40, 40, 40), sannidemoniTest::isBlack) == 1);
  }

  @Test
  @Order(4)
  void circlesRingTheCentre() {
    waitUntil("coloured rings about the centre, top-left corner black", atTimeline(42), this::circlesShown);
  }

  @Test
  @Order(5)
  void starfieldFillsWholeScreen() throws InterruptedException {
    // More than 1% non-black in the top-left marks the starfield's start.
    waitUntil("rings in the top-left corner", atTimeline(73), () -> fraction(topLeft, rgb -> !isBlack(rgb)) > 0.01);
    // stars that leave on the left come back on the right, so late in the part the right edge still has them
    Thread.sleep(Math.max(introSeenAt + 65000 - System.currentTimeMillis(), 0));
    Rectangle rightQuarter = new Rectangle(screen.width * 3 / 4, 0, screen.width / 4, screen.height);
    waitUntil("rings in the top-left corner and the right quarter late in the starfield", atTimeline(73), () ->
        fraction(topLeft, rgb -> !isBlack(rgb)) > 0.01 && fraction(rightQuarter, rgb -> !isBlack(rgb)) > 0.01);
  }

  @Test
  @Order(6)
  void circlesComeBackAfterStarfield() {
    waitUntil("the circles again, top-left corner black", atTimeline(92), this::circlesShown);
  }

  @Test
  @Order(7)
  void endExitsByItselfWithStatusZero() throws Exception {
    // The exit deadline is introSeenAt + 92 s + two slacks, that is 112 s after the intro.
    long left = atTimeline(92) + SLACK_MILLIS - System.currentTimeMillis();
    assertTrue(demo.waitFor(Math.max(left, 0), TimeUnit.MILLISECONDS), "the demo did not exit by itself\n" + output);
    assertEquals(0, demo.exitValue(), "exit status\n" + output);
  }

  boolean circlesShown() {
    // A black corner, more than 5% colour other than cube fill at the centre, and under 2% cube
    // fill together mean rings are shown and the cube is gone.
    return fraction(topLeft, sannidemoniTest::isBlack) == 1
        && fraction(centre, rgb -> !isBlack(rgb) && !isCubeFill(rgb)) > 0.05
        && fraction(centre, sannidemoniTest::isCubeFill) < 0.02;
  }

  /** Whether more than that share of each area is green. */
  boolean greenIn(double share, Rectangle... areas) {
    // Every area must pass; an empty list yields true.
    for (Rectangle area : areas)
      if (fraction(area, sannidemoniTest::isGreen) <= share)
        return false;
    return true;
  }

  /** The latest time to await a part whose window ends this many seconds into the timeline. */
  long atTimeline(double seconds) {
    // For 19 s this gives introSeenAt + 19000 + 10000, that is 29 s after the intro.
    return introSeenAt + (long) (seconds * 1000) + SLACK_MILLIS;
  }

  /** Polls the screen until the condition holds; fails at the deadline or when the demo dies. */
  void waitUntil(String what, long deadline, BooleanSupplier condition) {
    // The condition is tested before liveness, so a part caught in the demo's last frame still
    // passes; a deadline already past fails without any capture.
    while (System.currentTimeMillis() < deadline) {
      shot = robot.createScreenCapture(screen);
      if (condition.getAsBoolean())
        return;
      if (!demo.isAlive())
        fail("the demo ended (status " + demo.exitValue() + ") before showing " + what + "\n" + output);
      robot.delay(200);
    }
    fail(what + ": not seen in time\n" + output);
  }

  /** Share of the area's pixels, sampled every 4 px, that pass the test. */
  double fraction(Rectangle area, IntPredicate test) {
    // Steps 4 px both ways, so a 40×40 area gives 10×10 = 100 samples; an empty area gives 0/0 =
    // NaN, which fails every comparison.
    int hits = 0, all = 0;
    for (int y = area.y; y < area.y + area.height; y += 4)
      for (int x = area.x; x < area.x + area.width; x += 4, all++)
        if (test.test(shot.getRGB(x, y)))
          hits++;
    return hits / (double) all;
  }

  /**
   * getRGB packs ARGB into an int; each shift and mask picks one 8-bit channel.
   */
  static int red(int rgb) { return (rgb >> 16) & 0xff; }
  static int green(int rgb) { return (rgb >> 8) & 0xff; }
  static int blue(int rgb) { return rgb & 0xff; }

  static boolean isGreen(int rgb) {
    // (30,100,30) passes; (60,80,60) fails, since green leads by only 20.
    return green(rgb) > 40 && green(rgb) - red(rgb) > 24 && green(rgb) - blue(rgb) > 24;
  }

  static boolean isBlack(int rgb) {
    return red(rgb) < 24 && green(rgb) < 24 && blue(rgb) < 24;
  }

  static boolean isCubeFill(int rgb) {
    // Each channel must lie within 11 of (64,130,14); (70,125,20) passes.
    return Math.abs(red(rgb) - 64) < 12 && Math.abs(green(rgb) - 130) < 12 && Math.abs(blue(rgb) - 14) < 12;
  }
}
