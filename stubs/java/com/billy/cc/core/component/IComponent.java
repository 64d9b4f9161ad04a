// Stand-in for the CC component bus library: only the members this app calls.
package com.billy.cc.core.component;

/**
 * A component the bus can reach by its name. onCall answers through CC.sendCCResult; it returns
 * true when that answer may come later.
 */
public interface IComponent {

    String getName();

    boolean onCall(CC cc);
}
