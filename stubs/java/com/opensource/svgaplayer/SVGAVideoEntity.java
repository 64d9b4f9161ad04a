// Stand-in for the SVGAPlayer library: only the members this app calls.
package com.opensource.svgaplayer;

import com.opensource.svgaplayer.proto.MovieEntity;

import org.json.JSONObject;

import java.io.File;

/**
 * The timing of one animation: frame rate and frame count, read from the binary or JSON movie
 * description. A file that gives no frame rate plays at 20 frames a second.
 */
public class SVGAVideoEntity {
    private static final int DEFAULT_FPS = 20;

    public int FPS = DEFAULT_FPS;
    public int frames;
    public SVGAVideoEntity(MovieEntity entity, File cacheDir) {
        if (entity.fps > 0) {
            FPS = entity.fps;
        }
        frames = entity.frames;
    }

    public SVGAVideoEntity(JSONObject json, File cacheDir) {
        JSONObject movie = json.optJSONObject("movie");
        if (movie != null) {
            int fps = movie.optInt("fps", 0);
            if (fps > 0) {
                FPS = fps;
            }
            frames = movie.optInt("frames", 0);
        }
    }
}
