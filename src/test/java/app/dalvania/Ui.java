/*
 * Starts the program and drives its Swing components from a test thread. Each action on components
 * goes through edt, which blocks until the action has run, while dialogOf queues an action without
 * waiting because a modal dialog blocks it. Components and private fields are reached by
 * depth-first search and by reflection, and mouse events are dispatched straight to components.
 */
package app.dalvania;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Test helper: starts the program as REFrame.main does, and drives its components with mouse
 * events on the event-dispatching thread.
 */
final class Ui {

	static REFrame start() {
		// After the launcher has run on the event thread, the REFrame is looked up among all
		// frames and painted once before it is returned.
		edt(new AppLauncher());
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof REFrame) {
				paint(frame);
				return (REFrame) frame;
			}
		}
		throw new AssertionError("no REFrame");
	}

	static void edt(Runnable action) {
		// On the event thread the action runs at once, since invokeAndWait throws there; from any
		// other thread the call blocks until the action is done, so an empty action waits out
		// everything queued before it.
		if (SwingUtilities.isEventDispatchThread()) {
			action.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(action);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static <T> T find(Container root, Class<T> type) {
		return find(root, type, c -> true);
	}

	static <T> T find(Container root, Class<T> type, Predicate<T> test) {
		// Depth first in component order, with each component checked before its children, so the
		// first match in that order wins; returns null when nothing matches.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
			T found = c instanceof Container ? find((Container) c, type, test) : null;
			if (found != null) return found;
		}
		return null;
	}

	static JButton button(Container root, String text) {
		return find(root, JButton.class, b -> text.equals(b.getText()));
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		// Walks up the superclasses so that a private field declared in a parent is found; the
		// unchecked cast fails only where the caller assigns the value.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/**
	 * Paints the component off screen, as a paint on the screen would.
	 */
	static void paint(Component c) {
		// Each side is at least 1, since a BufferedImage can't be 0 wide or high, as a component
		// that hasn't been laid out is.
		edt(() -> c.paint(new BufferedImage(Math.max(1, c.getWidth()), Math.max(1, c.getHeight()),
			BufferedImage.TYPE_INT_RGB).getGraphics()));
	}

	static void mouse(Component c, int id, int x, int y) {
		edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false,
			MouseEvent.BUTTON1)));
	}

	static void click(Component c, int x, int y) {
		mouse(c, MouseEvent.MOUSE_MOVED, x, y);
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y);
		mouse(c, MouseEvent.MOUSE_CLICKED, x, y);
	}

	static void drag(Component c, int x1, int y1, int x2, int y2) {
		mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1);
		mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2);
		mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2);
	}

	/**
	 * Presses and releases the mouse on a tab of the bar.
	 */
	static void tab(TabBar bar, int index) {
		paint(bar);
		int[] widths = field(bar, "tabWidths");
		// Presses the middle of the tab: 1, plus half its width, plus the widths before it, so
		// widths {40, 60, 50} and index 2 give x = 126.
		int x = 1 + widths[index] / 2;
		for (int i = 0; i < index; i++) x += widths[i];
		mouse(bar, MouseEvent.MOUSE_PRESSED, x, 8);
		mouse(bar, MouseEvent.MOUSE_RELEASED, x, 8);
	}

	/**
	 * Runs an action that opens a modal dialog, and returns the dialog once it shows.
	 */
	static JDialog dialogOf(Runnable action) {
		// The action is queued rather than awaited because it blocks in the dialog until that
		// closes; the loop polls every 20 ms for up to 10 seconds and returns whichever JDialog
		// shows first.
		SwingUtilities.invokeLater(action);
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
			}
			LockSupport.parkNanos(20000000);
		}
		throw new AssertionError("no dialog");
	}

	/**
	 * Closes a message dialog and returns its message.
	 */
	static String close(JDialog dialog) {
		// The first JLabel is taken as the message; disposing on the event thread lets the blocked
		// action that opened the dialog return.
		String message = find(dialog.getContentPane(), JLabel.class).getText();
		edt(dialog::dispose);
		return message;
	}
}
