/*
 * Plain holder classes, nested as public static classes, that each store their constructor
 * arguments in public mutable fields with no checks. Lists and maps are kept by reference, so
 * later changes to the caller's collections show through the holder. Several holders pair board
 * points or Integer-keyed move maps with a timestamp and a step or flag.
 */
package com.melnotia.maimai.ludo.demo;

import com.melnotia.maimai.ludo.bean.LudoPiece;
import com.melnotia.maimai.ludo.bean.LudoPoint;

import java.util.List;
import java.util.Map;

public class LudoDemoData {
    /**
     * Wraps one LudoPoint in a box whose point field can be reassigned after construction.
     */
    public static class PointBox {
        public LudoPoint point;

        public PointBox(LudoPoint point) {
            this.point = point;
        }
    }

    public static class IntBox {
        public int value;

        public IntBox(int value) {
            this.value = value;
        }
    }

    /**
     * Has no fields or methods, so an instance carries nothing but its type.
     */
    public static class MarkerA {
    }

    public static class MarkerB {
    }

    public static class IntPair {
        public int x;
        public int y;

        public IntPair(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class FlagCount {
        public boolean enabled;
        public int count;

        public FlagCount(boolean enabled, int count) {
            this.enabled = enabled;
            this.count = count;
        }
    }

    public static class MarkerC {
    }

    /**
     * Keeps the points list passed in, not a copy, together with a long timestamp and an int step.
     */
    public static class PathState {
        public List<LudoPoint> points;
        public long timestamp;
        public int step;

        public PathState(List<LudoPoint> points, long timestamp, int step) {
            this.points = points;
            this.timestamp = timestamp;
            this.step = step;
        }
    }

    /**
     * Ties one camp number to a map from Integer keys to lists of Integers, which is stored
     * exactly as given.
     */
    public static class CampMoves {
        public int camp;
        public Map<Integer, List<Integer>> moves;

        public CampMoves(int camp, Map<Integer, List<Integer>> moves) {
            this.camp = camp;
            this.moves = moves;
        }
    }

    public static class IdHolder {
        public int id;

        public IdHolder(int id) {
            this.id = id;
        }
    }

    /**
     * The values list is kept by reference, so whoever built it can still change its contents.
     */
    public static class TimedList {
        public long timestamp;
        public boolean flag;
        public List<Integer> values;

        public TimedList(long timestamp, boolean flag, List<Integer> values) {
            this.timestamp = timestamp;
            this.flag = flag;
            this.values = values;
        }
    }

    /**
     * Gathers a piece, its point list, a timestamp, two booleans and an Integer-keyed move map in
     * one object; every field stays public and reassignable.
     */
    public static class PieceState {
        public LudoPiece piece;
        public List<LudoPoint> points;
        public long timestamp;
        public boolean moved;
        public Map<Integer, List<Integer>> moves;
        public boolean finished;

        public PieceState(LudoPiece piece, List<LudoPoint> points, long timestamp, boolean moved, Map<Integer, List<Integer>> moves, boolean finished) {
            this.piece = piece;
            this.points = points;
            this.timestamp = timestamp;
            this.moved = moved;
            this.moves = moves;
            this.finished = finished;
        }
    }

    public static class MarkerD {
    }
}
