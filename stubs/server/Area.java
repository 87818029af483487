// Server stand-in: one area of routes. Every public class of package server named *Routes that implements Area is
// found and registered at start, so an area adds its routes in its own file.
package server;

public interface Area {
    void register(Routes routes);
}
