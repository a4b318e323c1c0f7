/*
 * Stand-in for the FCM server (Google's cloud messaging, which can't be had here): it reads data
 * messages from a file and hands each to the messaging service as the Firebase SDK does. The file
 * holds one message per block: a line "[message]", then that message's "key=value" lines.
 */
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

class FcmServer {

    static List<Bundle> read(String path) throws IOException {
        List<Bundle> messages = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(path))) {
            int equals = line.indexOf('=');
            if (line.trim().equals("[message]")) {
                messages.add(new Bundle());
            } else if (equals > 0) {
                messages.get(messages.size() - 1).putString(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
        return messages;
    }

    static void deliver(Bundle message, FirebaseMessagingService service) {
        // Calls onMessageReceived at once on the caller's thread. The Firebase SDK runs it on a
        // worker thread of the service.
        service.onMessageReceived(new RemoteMessage(message));
    }
}
