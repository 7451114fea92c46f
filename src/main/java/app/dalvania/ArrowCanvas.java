package app.dalvania;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.UIManager;

//
//  ArrowCanvas is the panel on which a molecule is edited
//      the molecule is held by a Molecule object
//
public final class ArrowCanvas extends JPanel implements MouseListener, MouseMotionListener {
    private static final long serialVersionUID = 1L;

    private static Color selectionColor =
            UIManager.getColor("TextArea.selectionBackground");

    /* tools */
    private int tool, atomLabel;

    /* state of interaction */
    private boolean recordUndo, undoPending, rescaleNeeded, repaintNeeded, pressed;
    /**
     * -1 means nothing is highlighted; at most one of hoverIndex and hoverEdge is set at a time,
     * since updateHover clears the edge whenever the hovered atom changes.
     */
    private int hoverIndex, hoverEdge;
    private int startX, startY, endX, endY;
    private Dimension size;
    private Molecule model, snapshot;

    /* state info for the current drag */
    private int mode, selectedIndex, partnerIndex, pointCount;
    private Polygon lasso;
    /**
     * origX/origY hold the press-time position of every atom, indexed by atom number, so the atom
     * count must stay below 256 while a move drag is recorded.
     */
    private int[] pointIds, pointX, pointY, origX, origY;
    // mode
    //  0   none
    //  1   drawing a bond
    //  2   drawing a chain
    //  3   moving an atom or a bond
    //  4   moving the selected atoms
    //  5   lasso selection

    protected ArrowCanvas()
	/* creates an empty canvas */ {
        addMouseListener(this);
        addMouseMotionListener(this);

        // Tool 2 matches the button ToolBar shows pressed at start-up.
        tool = 2;
        mode = 0;
        hoverIndex = hoverEdge = selectedIndex = -1;
        snapshot = new Molecule();

        /* space for up to 256 atoms */
        origX = new int[Molecule.MAX_ATOMS];
        origY = new int[Molecule.MAX_ATOMS];
    }

    @Override
    public final void paintComponent(Graphics g)
    	/* standard repaint method */ {
        super.paintComponent(g);

        /* has the canvas been resized? */
		Dimension thisSize = this.getSize();
		// Layout is redone only when the size changes or repaintNeeded was set, not on every
		// paint.
		if ((size == null) || (size.width != thisSize.width) || (size.height != thisSize.height)) {
			size = thisSize;
			repaintNeeded = true;
		}

		/* lay out the molecule again */
		if (repaintNeeded) {
			// rescaleNeeded is handed to layout once and then reset, so one refresh() affects only
			// the next layout.
			model.fitInto(0, 0, size.width, size.height, rescaleNeeded, false);
			rescaleNeeded = false;
			repaintNeeded = false;
		}

		g.setColor(AppUi.BACKGROUND);
		g.fillRect(0, 0, size.width, size.height);

		/* highlight atoms and bonds when mouse hovers over them */
		if (hoverIndex != -1) {
			g.setColor(selectionColor);
			// An 18-pixel disc centred on the atom (9 is half of 18).
			g.fillOval(model.getAtomX(hoverIndex) - 9,
					model.getAtomY(hoverIndex) - 9,
					18, 18);
		}
		if (hoverEdge != -1) {
			g.setColor(selectionColor);
			Graphics2D g2 = (Graphics2D)g;
			int x1, y1, x2, y2;
			x1 = model.getAtomX(model.getBondAtom(0, hoverEdge));
			y1 = model.getAtomY(model.getBondAtom(0, hoverEdge));
			x2 = model.getAtomX(model.getBondAtom(1, hoverEdge));
			y2 = model.getAtomY(model.getBondAtom(1, hoverEdge));
			Stroke oldStroke = g2.getStroke();
			// A 12-pixel round-capped stroke gives a band around the bond; the old stroke is put
			// back so the molecule is drawn with the normal one.
			g2.setStroke(new BasicStroke(12, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g2.drawLine(x1, y1, x2, y2);
			g2.setStroke(oldStroke);
		}

		/* draw the molecule */
		g.setColor(Color.black);
		model.draw(g);

		/* draw the bond or chain being drawn */
        int x1, y1, x2, y2;
        switch (mode) {
            case 1:
                x1 = this.startX;
                y1 = this.startY;
				// The rubber band snaps to a hovered atom, unless that atom is the one the bond
				// starts from.
				if (hoverIndex == -1  ||  hoverIndex == selectedIndex) {
					x2 = endX;
					y2 = endY;
				} else {
					x2 = model.getAtomX(hoverIndex);
					y2 = model.getAtomY(hoverIndex);
				}

                switch (tool) {
                    case 2:
                        g.drawLine(x1, y1, x2, y2);
                        break;
                    case 3: {
                        /* wedge bond */
                        int[] ax = new int[3];
                        int[] ay = new int[3];
                        // (dx, dy) is perpendicular to the bond and 1/9 of its length, so the wide
                        // end is 2/9 of the bond wide. For a bond from (0,0) to (90,0), dx=0 and
                        // dy=10, giving corners (90,10) and (90,-10).
                        int dx = (y1 - y2) / 9;
                        int dy = (x2 - x1) / 9;
                        ax[0] = x1;
                        ay[0] = y1;
                        ax[1] = x2 + dx;
                        ay[1] = y2 + dy;
                        ax[2] = x2 - dx;
                        ay[2] = y2 - dy;
                        g.fillPolygon(ax, ay, 3);
                        break;
                    }
                    case 19:
                        /* hashed bond */
                        int sx = x2 - x1;
                        int sy = y2 - y1;
                        // Eight rungs for i = 2, 4, ..., 16, each i/17 of the way along the bond
                        // with half-width i/128 of its length, so they widen toward the far end.
                        // For a 170-pixel horizontal bond the last rung is at 160 with half-width
                        // 21.
                        for (int i = 2; i < 17; i += 2) {
                            g.drawLine(x1 + i * sx / 17 - i * sy / 128,
                                    y1 + i * sy / 17 + i * sx / 128,
                                    x1 + i * sx / 17 + i * sy / 128,
                                    y1 + i * sy / 17 - i * sx / 128);
                        }
                        break;
                }
                break;
            case 2:
				// The chain preview runs from the start point through each computed zigzag point
				// in order.
				if (pointCount > 0) {
					g.drawLine(this.startX, this.startY, pointX[0], pointY[0]);
				}
				if (pointCount > 1) {
					for (int p = 1; p < pointCount; p++) {
						g.drawLine(pointX[p - 1], pointY[p - 1], pointX[p], pointY[p]);
					}
				}
                break;
            case 5:
                g.drawPolygon(lasso);
                break;
        }
    }

    protected final void setModel(Molecule model)
		/* loads the model and repaints */ {

        /* is something actually to be done? */
		if (this.model == model) {
			return;
		}

		/* make the change */
		Molecule oldModel = this.model;
		this.model = model;

		/* prepare the undo snapshot */
		this.model.prepareUndo(snapshot);
		// Old atoms are renumbered 1..n and copied into the new model when a non-empty model is
		// replaced by an empty one, or when a clear has left an undo to record. The saveUndo that
		// follows makes the model as it is now the state that command 16 restores.
		if (((oldModel != null) && (model.getAtomCount() == 0) && (oldModel.getAtomCount() != 0))
				|| undoPending || recordUndo) {
			for (int i = 0; i < oldModel.getAtomCount(); i++) {
				oldModel.setAtomMapNo(i, i + 1);
			}
			oldModel.copyTo(model);
		}

		/* add a starting point to the history */
		saveUndo();

		/* display the selected molecule */
		repaintNeeded = true;
		repaint();
		// Both flags are cleared only after the carry-over above has used them.
		undoPending = recordUndo = false;
	}

    protected final void refresh()
	/* repaints the panel (as the model has changed) */ {
        // rescaleNeeded is passed to layout on the next paint.
        rescaleNeeded = true;
        repaintNeeded = true;
        repaint();
    }

    protected final void onCommand(int command)
		/* called when the immediate toolbar buttons are used */ {
        switch (command) {
            case 0:
                /* clear the molecule */
                saveUndo();
                // recordUndo is set after saveUndo, so this saveUndo does not mark an undo
                // pending; later saveUndo calls do.
                recordUndo = true;
                if (model.clear()) {
                    repaint();
                }
                break;
			// The snapshot holds the model as it was at the most recent saveUndo; there is one
			// level only.
			case 16:
				/* restore the saved state */
				snapshot.copyTo(model);
				recordUndo = false;
				repaintNeeded = true;
				repaint();
				break;
        }
    }

    protected final void setTool(int tool) {
        this.tool = tool;
    }

    protected final void setAtomLabel(int label)
		/* sets the atom type placed by tool 30 */ {
        atomLabel = label;
    }

    @Override
    public final void mousePressed(MouseEvent e)
	/* called when an editing mouse button is pressed */ {
        // A second button pressed during a drag is ignored until mouseReleased clears pressed.
        if (pressed) {
            return;
        }
        pressed = true;

        /* record the start point */
        this.startX = e.getX();
        this.startY = e.getY();
        // This local shadows the field; the ring and reshape tools also set the field so that
        // layout runs again on the next paint.
        boolean repaintNeeded = false;

        /* act according to the selected tool */
        switch (tool) {

            /* move an atom, a bond or the selected atoms */
            case 1: {
                /* record coordinates of all atoms */
                for (int i = 0; i < model.getAtomCount(); i++) {
                    origX[i] = model.getAtomX(i);
                    origY[i] = model.getAtomY(i);
                }
                // The press-time positions above are the base for every drag offset, so moves do
                // not accumulate rounding.
                selectedIndex = model.findAtom(startX, this.startY);
                if (selectedIndex != -1) {
					partnerIndex = -1;
					// The start is snapped to the atom centre, so the dragged atom follows the
					// pointer exactly; when a bond is dragged, the press point is kept and both
					// ends move by the offset.
					startX = model.getAtomX(selectedIndex);
					this.startY = model.getAtomY(selectedIndex);
					saveUndo();
					// A selected atom drags the whole selection (mode 4); otherwise only this atom
					// moves (mode 3). A press on empty space leaves mode at 0.
					if (model.getAtomFlags(selectedIndex) != 0) {
						mode = 4;
					} else {
						mode = 3;
					}
					break;
				}
				int edge;
				if ((edge = model.findBond(startX, this.startY)) != -1) {
					selectedIndex = model.getBondAtom(0, edge);
					partnerIndex = model.getBondAtom(1, edge);
					saveUndo();
					// A bond moves the selection only if both of its ends are selected.
					if (model.getAtomFlags(selectedIndex) != 0 && model.getAtomFlags(partnerIndex) != 0) {
						mode = 4;
					} else {
						mode = 3;
					}
				}
				break;
            }

            /* single bond */
            case 2:
                /* have we drawn on an atom */
                selectedIndex = model.findAtom(startX, this.startY);
                if (selectedIndex == -1) {
                    int edge;
                    /* have we drawn on a bond */
                    if ((edge = model.findBond(startX, this.startY)) != -1) {
                        /* change the bond */
                        saveUndo();
                        // A press on a bond only changes its order; a press on empty space starts
                        // a bond whose first atom is created on release.
                        repaintNeeded = model.changeBond(edge, 1);
                        break;
                    }
                } else {
                    /* the atom already has six bonds */
                    if (model.getBondCount(selectedIndex) == 6) {
                        // An atom that already has six bonds cannot start another one; returning
                        // skips the repaint.
                        return;
                    }
                    startX = model.getAtomX(selectedIndex);
                    this.startY = model.getAtomY(selectedIndex);
                }
                /* start a line drawing */
                mode = 1;
                // A default free end is placed now, so a click without a drag still yields a bond.
                aimHandle(selectedIndex);
                break;

            /* wedge bond */
            case 3:
                /* have we drawn on an atom */
                selectedIndex = model.findAtom(startX, this.startY);
                if (selectedIndex == -1) {
                    int edge;
                    /* have we drawn on a bond */
                    if ((edge = model.findBond(startX, this.startY)) != -1) {
                        /* change the bond */
                        saveUndo();
                        repaintNeeded = model.changeBond(edge, 9);
                        break;
                    }
                } else {
                    /* the atom already has six bonds */
                    if (model.getBondCount(selectedIndex) == 6) {
                        return;
                    }
                    startX = model.getAtomX(selectedIndex);
                    this.startY = model.getAtomY(selectedIndex);
                }
                /* start a line drawing */
                mode = 1;
                aimHandle(selectedIndex);
                break;

            /* rings */
            case 4:
                saveUndo();
                // The double assignment requests both an immediate repaint and a fresh layout.
                repaintNeeded = this.repaintNeeded = model.addRing(startX, this.startY, 6, true);
                break;
            case 5:
                saveUndo();
                repaintNeeded = this.repaintNeeded = model.addRing(startX, this.startY, 3, false);
                break;
            case 6:
                saveUndo();
                repaintNeeded = this.repaintNeeded = model.addRing(startX, this.startY, 5, false);
                break;
            case 7:
                saveUndo();
                repaintNeeded = this.repaintNeeded = model.addRing(startX, this.startY, 7, false);
                break;
			case 8:
				saveUndo();
				repaintNeeded = model.changeCharge(startX, this.startY, true);
				break;

            /* elements */
            case 9:
                saveUndo();
                repaintNeeded = model.setElement(startX, this.startY, 6);
                break;
            case 10:
                saveUndo();
                repaintNeeded = model.setElement(startX, this.startY, 7);
                break;
            case 11:
                saveUndo();
                repaintNeeded = model.setElement(startX, this.startY, 8);
                break;
            case 12:
                saveUndo();
                repaintNeeded = model.setElement(startX, this.startY, 9);
                break;
            case 13:
                saveUndo();
                repaintNeeded = model.setElement(startX, this.startY, 35);
                break;
            case 14:
                saveUndo();
                repaintNeeded = model.setElement(startX, this.startY, 1);
                break;

            /* lasso */
            case 17:
                // The press point is added twice: the last point is always the start again, which
                // keeps the polygon closed as points are added during the drag.
                lasso = new Polygon();
                lasso.addPoint(startX, this.startY);
                lasso.addPoint(startX, this.startY);
                mode = 5;
                break;
            case 18:
                saveUndo();
                repaintNeeded = this.repaintNeeded = model.eraseAt(startX, this.startY);
                break;

            /* hashed bond */
            case 19:
                selectedIndex = model.findAtom(startX, this.startY);
                if (selectedIndex == -1) {
                    int edge;
                    if ((edge = model.findBond(startX, this.startY)) != -1) {
                        /* change the bond */
                        saveUndo();
                        repaintNeeded = model.changeBond(edge, 5);
                        break;
                    }
                } else {
                    if (model.getBondCount(selectedIndex) == 6) {
                        return;
                    }
                    startX = model.getAtomX(selectedIndex);
                    this.startY = model.getAtomY(selectedIndex);
                }
                mode = 1;
                aimHandle(selectedIndex);
                break;

            /* draw a chain */
            case 20:
                selectedIndex = model.findAtom(startX, this.startY);
                if (selectedIndex != -1) {
                    if (model.getBondCount(selectedIndex) == 6) {
                        return;
                    }
                    startX = model.getAtomX(selectedIndex);
                    this.startY = model.getAtomY(selectedIndex);
                }
                mode = 2;
                // Chain points are rebuilt from scratch on each drag event.
                this.pointCount = 0;
                break;

            /* more rings */
            case 21:
                saveUndo();
                repaintNeeded = this.repaintNeeded = model.addRing(startX, this.startY, 4, false);
                break;
            case 22:
                saveUndo();
                repaintNeeded = this.repaintNeeded = model.addRing(startX, this.startY, 6, false);
                break;
            case 23:
                saveUndo();
                repaintNeeded = this.repaintNeeded = model.addRing(startX, this.startY, 8, false);
                break;
            case 24:
                saveUndo();
                repaintNeeded = model.changeCharge(startX, this.startY, false);
                break;

            /* more elements */
            case 25:
                saveUndo();
                repaintNeeded = model.setElement(startX, this.startY, 14);
                break;
            case 26:
                saveUndo();
                repaintNeeded = model.setElement(startX, this.startY, 15);
                break;
            case 27:
                saveUndo();
                repaintNeeded = model.setElement(startX, this.startY, 16);
                break;
            case 28:
                saveUndo();
                repaintNeeded = model.setElement(startX, this.startY, 17);
                break;
            case 29:
                saveUndo();
                repaintNeeded = model.setElement(startX, this.startY, 53);
                break;
            case 30:
                saveUndo();
                repaintNeeded = model.setElement(startX, this.startY, atomLabel);
                break;
		}

        /* repaint based on results of this step */
        if (repaintNeeded || mode == 1) {
            // A bond drag always repaints so its preview appears at once.
            repaint();
        }
    }

    @Override
    public final void mouseReleased(MouseEvent e)
		/* called when the mouse button is released */ {
        // mode is cleared before the switch, so every early return below still leaves no drag
        // active.
        int thisMode = mode;
        mode = 0;
        pressed = false;
		switch (thisMode) {

            /* complete the bond */
            case 1:
				// The bond may create two atoms, and the total must stay within the 256 slots of
				// origX/origY.
				if (model.getAtomCount() + 2 > Molecule.MAX_ATOMS) {
					return;
				}

                /* an atom at the end? */
				int atomNumber = model.findAtom(endX, endY);
				if (atomNumber != -1) {
					// Ending on an atom that already has six bonds cancels the bond before any
					// undo is saved.
					if (model.getBondCount(atomNumber) == 6) {
						return;
					}
				}
				saveUndo();
				// The start atom is created only now, so a cancelled drag leaves no stray atom
				// behind.
				if (selectedIndex == -1) {
					selectedIndex = model.addAtom(startX, this.startY);
				}
				if (atomNumber == -1) {
					atomNumber = model.addAtom(endX, endY);
				}
				if (selectedIndex != -1 && atomNumber != -1) {
					/* create the bond */
					int order = 1;
					// Orders 1, 9 and 5 match those that changeBond applies for tools 2, 3 and 19.
					if (tool == 3) {
						order = 9;
					}
					if (tool == 19) {
						order = 5;
					}
					model.addBond(selectedIndex, atomNumber, order);
				}
				repaintNeeded = true;
				break;
            case 2:
                /* complete the chain */
                saveUndo();
                // Points that landed on existing atoms reuse them; each point is bonded to the one
                // before it, and an id still -1 after addAtom gets no bond.
                if (this.pointCount > 0) {
                    if (selectedIndex == -1) {
                        selectedIndex = model.addAtom(startX, this.startY);
                    }
                    if (pointIds[0] == -1) {
                        pointIds[0] = model.addAtom(pointX[0], pointY[0]);
                    }
                    if (pointIds[0] != -1) {
                        model.addBond(selectedIndex, pointIds[0], 1);
                    }
                }
                if (this.pointCount > 1) {
                    for (int p = 1; p < this.pointCount; p++) {
                        if (pointIds[p] == -1) {
                            pointIds[p] = model.addAtom(pointX[p], pointY[p]);
                        }
                        if (pointIds[p] != -1) {
                            model.addBond(pointIds[p - 1], pointIds[p], 1);
                        }
                    }
                }
                repaintNeeded = true;
                break;
			// The lasso has already applied its selection during the drag; this only repaints.
			case 5:
				break;
			// Moves (modes 3 and 4) were already repainted during the drag.
			default:
				return;
		}
		repaint();
	}

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    @Override
    public final void mouseExited(MouseEvent e) {
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
    }

    @Override
    public final void mouseDragged(MouseEvent e)
		/* called when the mouse is dragged */ {
        int x2, y2;
        boolean repaintNeeded = false;

        /* update the coordinates of the drag point */
        this.endX = e.getX();
        this.endY = e.getY();

        /* auto highlight */
        repaintNeeded = updateHover(endX, endY);

        /* occurs in all modes */
		switch (mode) {

			/* end of a bond */
			case 1:
				/* while the drag is still short, keep the default bond direction */
				if ((Math.abs(this.endX - this.startX) < 5)
						&& Math.abs(this.endY - this.startY) < 5) {
					aimHandle(selectedIndex);
				}
				repaintNeeded = true;
				break;

			/* in the middle of drawing a chain */
			case 2:
				// The previous last point is kept so a repaint happens only when the chain
				// changes; 0,0 stands for "no points yet".
				if (pointCount > 0) {
					x2 = pointX[pointCount - 1];
					y2 = pointY[pointCount - 1];
				} else {
					x2 = 0;
					y2 = 0;
				}

				/* draw a zigzag */
				double d = model.getBondLength();
				int x2d, y2d, xd;
				// d is the bond length, y2d = d·cos30° is the step across and xd = d/2 is the
				// zigzag offset. For d=30: x2d=30, y2d=25, xd=15.
				x2d = (int) d;
				y2d = (int) (0.866 * d);
				xd = (int) (d * 0.5);
				int thisDeltaX = this.endX - this.startX;
				int thisDeltaY = this.endY - this.startY;

				/* is the chain generally aligned vertically? */
				if (Math.abs(thisDeltaY) > Math.abs(thisDeltaX)) {
					// Every two points advance 1.5·d vertically, plus one extra point if the
					// remainder exceeds d. With d=30 and a 100-pixel drag: 200/45 = 4, and 100 %
					// 45 = 10, so there are 4 points.
					pointCount = 2 * Math.abs(thisDeltaY) / (x2d + xd);
					if (Math.abs(thisDeltaY) % (x2d + xd) > x2d) {
						pointCount++;
					}
					pointX = new int[pointCount];
					pointY = new int[pointCount];
					// The signs are flipped so the zigzag heads toward the pointer in both axes.
					if (this.endX < startX) {
						y2d = -y2d;
					}
					if (this.endY < this.startY) {
						x2d = -x2d;
						xd = -xd;
					}
					for (int i = 0; i < pointCount; i++) {
						// Here x advances by y2d per pair and y by x2d+xd, with even points pushed
						// a further x2d. With d=30 the points are (0,30), (25,45), (25,75),
						// (50,90) from the start.
						pointX[i] = this.startX + ((i + 1) / 2) * y2d;
						pointY[i] = this.startY + ((i + 1) / 2) * (x2d + xd);
						if (i % 2 == 0) {
							pointY[i] += x2d;
						}
					}

					/* chain generally aligned horizontally */
				} else {
					// One point per y2d of horizontal drag, with even-index points offset by xd.
					// With d=30 and a 100-pixel drag: 4 points at x+25, +50, +75, +100.
					pointCount = Math.abs(thisDeltaX) / y2d;
					pointX = new int[pointCount];
					pointY = new int[pointCount];
					if (this.endX < startX) {
						y2d = -y2d;
					}
					if (this.endY < this.startY) {
						xd = -xd;
					}
					for (int i = 0; i < pointCount; i++) {
						pointX[i] = startX + (i + 1) * y2d;
						pointY[i] = this.startY;
						if (i % 2 == 0) {
							pointY[i] += xd;
						}
					}
				}

				/* do we connect with any existing atoms? */
				if (pointCount > 0) {
					// Points that land on an existing atom snap to it, and its id is kept for the
					// release.
					pointIds = new int[pointCount];
					for (int i = 0; i < pointCount; i++) {
						pointIds[i] = model.findAtom(pointX[i], pointY[i]);
						if (pointIds[i] != -1) {
							pointX[i] = model.getAtomX(pointIds[i]);
							pointY[i] = model.getAtomY(pointIds[i]);
						}
					}
					if (pointX[pointCount - 1] != x2 || pointY[pointCount - 1] != y2) {
						repaintNeeded = true;
					}
				} else if (x2 != 0 || y2 != 0) {
					repaintNeeded = true;
				}
				break;

			/* moving an atom or bond */
			case 3:
				// The new position is the press-time position plus the pointer offset from the
				// press point.
				model.setAtomX(selectedIndex, origX[selectedIndex] + endX - startX);
				model.setAtomY(selectedIndex, origY[selectedIndex]	+ endY - this.startY);
				if (partnerIndex != -1) {
					model.setAtomX(partnerIndex, origX[partnerIndex] + endX - startX);
					model.setAtomY(partnerIndex, origY[partnerIndex] + endY - this.startY);
				}
				repaintNeeded = true;
				break;

			/* moving the selected atoms */
			case 4:
				for (int i = 0; i < model.getAtomCount(); i++) {
					if (model.getAtomFlags(i) != 0) {
						model.setAtomX(i, origX[i] + endX - startX);
						model.setAtomY(i, origY[i] + endY - this.startY);
					}
				}
				repaintNeeded = true;
				break;

			/* drawing a selection lasso */
			case 5:
				/* add a point to the selection polygon */
				if (Math.abs(endX - lasso.xpoints[lasso.npoints - 1]) > 2 ||
						Math.abs(endY - lasso.ypoints[lasso.npoints - 1]) > 2) {
					// A point is added only after moving more than 2 pixels; the closing start
					// point is removed, the new point added and the start put back at the end.
					lasso.npoints--;
					lasso.addPoint(endX, endY);
					lasso.addPoint(startX, this.startY);

					/* select the atoms within it */
					for (int i = 0; i < model.getAtomCount(); i++) {
						if (lasso.contains(model.getAtomX(i), model.getAtomY(i))) {
							// Atoms inside get 512 and every atom outside gets 0, so each lasso
							// replaces the previous selection.
							model.setAtomFlags(i, 512);
						} else {
							model.setAtomFlags(i, 0);
						}
					}
					repaintNeeded = true;
				}
				break;
		}
		if (repaintNeeded) {
			repaint();
		}
	}

    @Override
    public final void mouseMoved(MouseEvent e)
		/* called when the mouse is moving */ {
        // Mouse movement repaints only when the highlight changes.
        if (updateHover(e.getX(), e.getY())) {
            repaint();
        }
    }

    private void aimHandle(int index)
		/* places the free end of a new bond */ {
        double angle;
		// Room for up to six bond angles plus one wrap-around entry.
		double[] a = new double[7];

		/* new atom with no choice of angle? */
		if (index == -1) {
			// With no start atom the bond goes at 2.094395 rad (120°). Angles are measured so that
			// x uses sin and y uses cos: at 120° the end lies 0.866·L to the right and 0.5·L up.
			angle = 2.094395;
		} else {

			/* retrieve the angles at the existing atom's other bonds */
			for (int i = 0; i < model.getBondCount(index); i++) {
				a[i] = model.getAngle(index, model.getNeighbor(index, i));
			}

			/* a single bonded atom has different rules */
			if (model.getBondCount(index) == 1) {
				// The existing bond's angle, bucketed at ±30°, ±90° and ±150°, picks a new angle
				// of ±60° or ±120°.
				if (a[0] < -2.6179939) {
					angle = 1.0471976;
				} else if (a[0] < -1.5707963) {
					angle = 2.094395;
				} else if (a[0] < -0.5235987) {
					angle = 1.0471976;
				} else if (a[0] < 0.0) {
					angle = 2.094395;
				} else if (a[0] < 0.5235987) {
					angle = -2.094395;
				} else if (a[0] < 1.5707963) {
					angle = -1.0471976;
				} else if (a[0] < 2.6179939) {
					angle = -2.094395;
				} else {
					angle = -1.0471976;
				}
			} else {
				/* sort the angles into increasing order */
				for (int i = model.getBondCount(index) - 1; i > 0; i--) {
					// Only the first getBondCount entries are sorted; the wrap-around entry is
					// added afterwards.
					for (int j = 0; j < i; j++) {
						if (a[j] > a[j + 1]) {
							double temp = a[j];
							a[j] = a[j + 1];
							a[j + 1] = temp;
						}
					}
				}

				/* select the widest angle between bonds */
				a[model.getBondCount(index)] = a[0] + 6.2831852;
				int ta = 0;
				double tx = 0.0;
				for (int i = 0; i < model.getBondCount(index); i++) {
					// The last gap wraps to the first angle plus 2π. Example: angles -1 and 1 give
					// gaps of 2 and 4.28, so the bond goes at (1 + 5.28)/2 = π. With no bonds,
					// a[0] becomes 2π and a[1] is 0, so the angle is also π, pointing straight up.
					double x = a[i + 1] - a[i];
					if (tx < x) {
						ta = i;
						tx = x;
					}
				}

				/* aim for the middle of this angle */
				angle = (a[ta] + a[ta + 1]) / 2;
			}
		}

		/* calculate the position */
		endX = startX + (int) (model.getBondLength() * Math.sin(angle));
		endY = this.startY + (int) (model.getBondLength() * Math.cos(angle));
	}

    private boolean updateHover(int x, int y)
		/* called to change edge/atom highlights */ {
        int tempIndex, edge;

        /* have we selected a new atom */
		if (hoverIndex != (tempIndex = model.findAtom(x, y))) {
			// An atom under the pointer takes precedence over any bond.
			hoverIndex = tempIndex;
			hoverEdge = -1;
			return true;
		}

		/* these tools don't highlight bonds */
		switch (tool) {
			// These tools act on atoms only, so bonds are never highlighted for them.
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 20:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
				return false;
		}

		/* select a new bond */
		if (hoverIndex == -1) {
			edge = model.findBond(x, y);
			if (hoverEdge != edge) {
				hoverEdge = edge;
				return true;
			}
		}
		return false;
	}

    private void saveUndo()
		/* create a backup of the current state */ {
        // The snapshot is overwritten each time, so only one step can be restored; undoPending is
        // raised only while a clear is being recorded.
        model.copyTo(snapshot);
        if (recordUndo) {
            undoPending = true;
        }
    }
}
