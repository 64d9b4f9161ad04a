// Stand-in for the app's own server (not a library): the log-collection endpoint.
// LogManager uploads the network-track lines of its log database as one text body; the lines are
// kept per upload, in order, for whoever reads the state.
package com.melnotia.backend.endpoints;

import com.melnotia.backend.Endpoints;
import com.melnotia.backend.ImServer;
import com.melnotia.backend.Routes;
import com.melnotia.backend.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CoreLogEndpoints implements Endpoints {

    /** The uploaded log lines, oldest first. */
    public static final class LogState {
        public final List<String> lines = Collections.synchronizedList(new ArrayList<>());
        public volatile int uploads;
    }

    @Override
    public void register(Routes routes, State state, ImServer im) {
        routes.post("/support/report/traceInfo", r -> {
            String text = r.bodyText();
            if (text.trim().isEmpty()) {
                throw new Routes.ApiError(400, "no log lines");
            }
            LogState logs = state.feature(LogState.class);
            for (String line : text.split("\n")) {
                if (!line.isEmpty()) {
                    logs.lines.add(line);
                }
            }
            logs.uploads++;
            return "ok";
        });
    }
}
