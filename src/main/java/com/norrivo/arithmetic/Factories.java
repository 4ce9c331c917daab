/*
 * Concrete factories, one per action variant in Actions. Each getAction call builds a new action
 * from the stored context and callback. For the dialog variants, that means a new dialog is
 * inflated and wired on every call.
 */
package com.norrivo.arithmetic;

import android.content.Context;

public class Factories {
	
	public static class FactoryMod1 extends AFactory {

		public FactoryMod1(Context context, IFeedback feedback) {
			super(context, feedback);
		}

		@Override
		public AAction getAction() {
			// The action for this variant has no dialog, and showing it reports NONE.
			return new Actions.ActionMod1(context, feedback);
		}
	}
	
	public static class FactoryMod2 extends AFactory {

		public FactoryMod2(Context context, IFeedback feedback) {
			super(context, feedback);
		}

		@Override
		public AAction getAction() {
			// Construction inflates and wires the whole dialog; the caller must still call show().
			return new Actions.ActionMod2(context, feedback);
		}
	}
	
	public static class FactoryMod3 extends AFactory {

		public FactoryMod3(Context context, IFeedback feedback) {
			super(context, feedback);
		}

		@Override
		public AAction getAction() {
			// Returns the variant whose dialog hides the old/new choice and reports only NEW or
			// CAN.
			return new Actions.ActionMod3(context, feedback);
		}
	}
	
	public static class FactoryMod4 extends AFactory {

		public FactoryMod4(Context context, IFeedback feedback) {
			super(context, feedback);
		}

		@Override
		public AAction getAction() {
			// Returns the variant whose confirm branches on the old radio without cover handling.
			return new Actions.ActionMod4(context, feedback);
		}
	}
}
