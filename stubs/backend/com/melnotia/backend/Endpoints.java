// Stand-in for the app's own server (not a library): one part's or feature's endpoints.
// Put an implementation (public, no-argument constructor) in com.melnotia.backend.endpoints;
// Backend finds every class of that package on the class path and registers it.
package com.melnotia.backend;

public interface Endpoints {
    void register(Routes routes, State state, ImServer im);
}
