/*
 * Declares a single-method contract that performs an action on a View for an ActionTarget and
 * reports the result as a boolean. It also declares an empty ActionTarget base class and several
 * empty abstract subtypes of it.
 */
package view.actions;

import android.view.View;

public interface ViewAction {
    boolean perform(View view, ActionTarget target);

    /**
     * Classes declared inside an interface are implicitly public and static, so these need no
     * implementing instance.
     */
    abstract class ActionKindD extends ActionTarget {
    }

    abstract class ActionKindF extends ActionTarget {
    }

    abstract class ActionKindE extends ActionTarget {
    }

    abstract class ActionKindH extends ActionTarget {
    }

    abstract class ActionKindG extends ActionTarget {
    }

    abstract class ActionKindC extends ActionTarget {
    }

    abstract class ActionKindB extends ActionTarget {
    }

    public abstract static class ActionTarget {
    }

}
