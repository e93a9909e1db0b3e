// Stand-in for the Raspberry Pi, a device that can't be had here: an SSH server (Apache MINA sshd-core) on
// 127.0.0.1 that accepts one user name and password and records each command it receives, running none.
// Run: PiSshServer PORT USER PASSWORD
package stubs;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PiSshServer {
    public final List<String> commands = new CopyOnWriteArrayList<>();
    private final SshServer server = SshServer.setUpDefaultServer();

    public PiSshServer(int port, String user, String password) throws IOException {
        server.setHost("127.0.0.1");
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((u, p, session) -> u.equals(user) && p.equals(password));
        server.setCommandFactory((channel, command) -> {
            commands.add(command);
            System.out.println("Pi received: " + command);
            return new RecordedCommand();
        });
        server.start();
    }

    public void stop() throws IOException {
        server.stop(true);
    }

    private static class RecordedCommand implements Command {
        private ExitCallback exit;

        public void setExitCallback(ExitCallback callback) {
            exit = callback;
        }

        /**
         * Reports exit status 0 at once and writes no output, whatever the command; a real shell
         * would give the command's own output and status.
         */
        public void start(ChannelSession channel, Environment env) {
            exit.onExit(0);
        }

        public void setInputStream(InputStream in) {
        }

        public void setOutputStream(OutputStream out) {
        }

        public void setErrorStream(OutputStream err) {
        }

        public void destroy(ChannelSession channel) {
        }
    }

    public static void main(String[] args) throws Exception {
        new PiSshServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Pi stand-in on 127.0.0.1:" + args[0]);
        Thread.currentThread().join();
    }
}
