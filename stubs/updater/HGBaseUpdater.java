/*
 * Stand-in for the HGBase updater program (HGBaseUpdater.jar), built by
 * stubs/update-server/start.sh. The editor starts it with: new file, application folder,
 * language, jar name. It waits until the editor has closed, puts the new file in place of the
 * application jar, removes the downloaded copy and starts the new version.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class HGBaseUpdater {

    private HGBaseUpdater() {
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        if (args.length < 4) {
            System.err.println("Usage: HGBaseUpdater <new file> <application folder> <language> <jar name>");
            System.exit(2);
        }
        Path newFile = Path.of(args[0]);
        Path target = Path.of(args[1], args[3]);
        // The editor exits right after starting the updater; its jar may stay locked a moment.
        for (int attempt = 0; ; attempt++) {
            try {
                Files.copy(newFile, target, StandardCopyOption.REPLACE_EXISTING);
                break;
            } catch (IOException e) {
                if (attempt == 20) {
                    throw e;
                }
                Thread.sleep(250);
            }
        }
        Files.delete(newFile);
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        new ProcessBuilder(java, "-Duser.language=" + args[2], "-jar", target.toString()).inheritIO().start();
    }
}
