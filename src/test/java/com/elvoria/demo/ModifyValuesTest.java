/*
 * Runs the ModifyValues tool in its own JVM, with a temporary folder as its working folder and
 * game and demo values folders laid out under packFiles. The checks are on the results. The game's
 * strings.xml loses every resource whose name is also defined in the demo's strings.xml, whatever
 * the resource's type. The demo file is copied beside it as demo_strings.xml. A game file that has
 * no demo file of the same name stays byte for byte as it was.
 */
package com.elvoria.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

public class ModifyValuesTest {
    /**
     * The XML header and opening tag shared by every written file; write closes the resources
     * element after the body.
     */
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates the folder if needed and writes a UTF-8 resources file, returning it so the test can
     * read it back after the run.
     */
    private static File write(File dir, String name, String body) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), (HEAD + body + "</resources>\n").getBytes(StandardCharsets.UTF_8));
        return f;
    }

    // Run as the tool is run: its folders resolve against the working folder.
    @Test
    public void conflictsLeaveGameFileAndDemoFileIsCopiedIn() throws Exception {
        File root = tmp.getRoot();
        File game = new File(root, "packFiles/game_dir/Oppo/blzz_final/res/values");
        File demo = new File(root, "packFiles/demo/Demo_ToponPro_Oppo_Mix_210609/res/values");
        // "bg" is a color here but a string in the demo file, and it is still removed, so
        // conflicts are matched by name alone.
        File strings = write(game, "strings.xml",
                "    <string name=\"app_name\">Game</string>\n    <string name=\"start\">开始</string>\n"
                        + "    <color name=\"bg\">#000000</color>\n"
                        // Two conflicts side by side, with no text between them.
                        + "    <string name=\"left\">L</string><string name=\"right\">R</string>\n");
        File demoStrings = write(demo, "strings.xml",
                "    <string name=\"app_name\">Demo</string>\n    <string name=\"bg\">x</string>\n"
                        + "    <string name=\"left\">l</string>\n    <string name=\"right\">r</string>\n");
        // No demo file of that name: left as it is.
        File colors = write(game, "colors.xml", "    <color name=\"app_name\">#FFFFFF</color>\n");
        // Snapshot of colors.xml taken before the run, to compare with after it.
        String colorsBefore = new String(Files.readAllBytes(colors.toPath()), StandardCharsets.UTF_8);

        // The java launcher of the JVM running the test, so the tool runs on the same runtime.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The class path is the location ModifyValues was loaded from.
        String classes = new File(ModifyValues.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // Setting the working folder to the temporary root makes the tool's packFiles paths
        // resolve inside it. The output goes to out.txt, which no assertion reads.
        Process p = new ProcessBuilder(java, "-cp", classes, ModifyValues.class.getName())
                .directory(root).redirectErrorStream(true).redirectOutput(new File(root, "out.txt")).start();
        // waitFor is false if the tool is still running after 60 s; the exit code is not checked.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));

        String result = new String(Files.readAllBytes(strings.toPath()), StandardCharsets.UTF_8);
        assertTrue(result.contains("name=\"start\""));
        assertFalse(result.contains("app_name"));
        assertFalse(result.contains("name=\"bg\""));
        assertFalse(result.contains("name=\"left\""));
        assertFalse(result.contains("name=\"right\""));
        // The copy has exactly the demo file's content.
        assertEquals(new String(Files.readAllBytes(demoStrings.toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(new File(game, "demo_strings.xml").toPath()), StandardCharsets.UTF_8));
        assertEquals(colorsBefore, new String(Files.readAllBytes(colors.toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(game, "demo_colors.xml").exists());
    }
}
