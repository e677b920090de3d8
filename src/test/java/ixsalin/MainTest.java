/*
 * Runs IxsaLin.main in a separate Java process on the test classpath, so start, settings loading
 * and saving, and the exit status are checked as a user would see them. The child runs
 * MainTest.main, whose helper thread waits for the editor, prints its text and answers the quit
 * question, so each run ends without any input. Output and errors go to one file that is read
 * back.
 */
package ixsalin;

import static ixsalin.EditorDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The whole program as its users run it: main, in a process of its own, quit through its keys.
 */
public class MainTest {

    /** Runs main with these arguments, and quits the editor once it shows. */
    public static void main(String[] args) throws Exception {
        // The helper runs beside main because the program's start blocks until the editor quits.
        new Thread() {
            public void run() {
                try {
                    DRFrame frame = waitForEditor();
                    System.out.println("Editor holds: " + textArea(frame).getText());
                    answerQuit(frame);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        IxsaLin.main(args);
    }

    private String run(File folder, String... args) throws Exception {
        // The child uses the java binary of the running JVM, so it matches the parent's Java.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), MainTest.class.getName());
        builder.command().addAll(Arrays.asList(args));
        // The child runs in folder and IXSALIN_CONF is relative, so its settings file is
        // folder/settings/ixsalin.properties, the file that settings() reads.
        builder.directory(folder).redirectErrorStream(true).environment().put("IXSALIN_CONF", "settings");
        File output = new File(folder, "output.txt");
        Process process = builder.redirectOutput(output).start();
        // waitFor returns false if the child runs past 60 seconds. Exit value 0 shows main ended
        // normally.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue());
        return read(output);
    }

    private Properties settings(File folder) throws Exception {
        Properties properties = new Properties();
        FileInputStream in = new FileInputStream(new File(folder, "settings/ixsalin.properties"));
        properties.load(in);
        in.close();
        return properties;
    }

    @Test
    public void settingsAreKeptAcrossRunsWithTheLastFileAndTheCount() throws Exception {
        // A fresh temporary folder under the working directory keeps runs from sharing files.
        File folder = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "main").toFile();
        new File(folder, "settings").mkdir();
        // Starts the count at 7 and adds a margin, to check that the count rises and other values
        // are kept.
        write(new File(folder, "settings/ixsalin.properties"), "count.executions=7\nmargin.left=123\n");

        // The separate arguments "My" and "Notes.txt" are joined with a space into the single name
        // "My Notes.txt".
        String said = run(folder, "My", "Notes.txt");
        assertTrue(said.contains("Starting IxsaLin with 'My Notes.txt' ..."));
        assertTrue(said.matches("(?s).*Thank you for using IxsaLin\\.  Have a nice (morning|afternoon|evening)!.*"));
        File notes = new File(folder, "My Notes.txt");
        assertTrue(notes.exists());
        Properties saved = settings(folder);
        // One run raises 7 to 8. Canonical paths are compared because the stored last.open.file
        // may be relative or absolute.
        assertEquals("8", saved.getProperty("count.executions"));
        assertEquals("123", saved.getProperty("margin.left"));
        assertEquals(notes.getCanonicalPath(), new File(saved.getProperty("last.open.file")).getCanonicalPath());

        write(notes, "remembered");
        // With no arguments the program reopens last.open.file, so the editor shows the text
        // written between runs, and the count reaches 9.
        said = run(folder);
        assertTrue(said.contains("Editor holds: remembered\n"));
        assertEquals("9", settings(folder).getProperty("count.executions"));
    }

}
