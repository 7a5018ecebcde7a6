/*
 * Draws numbers with a digit Sprite whose frames 0 to 9 are the digits; frame 10 is drawn before
 * the number and frame 11 as a separator. A size of 5 allocates only the five-digit array and any
 * other size only the seven-digit one. So setScore and paintScore need a five-digit instance and
 * paintCounter the other. setScore splits the score ahead of time for paintScore, while
 * paintCounter splits and draws in one call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * - Muestra un puntaje de cierto numero de digitos (sea 5 o 7)
 */
public final class NumberDisplay {

    private  int[] fiveDigits;//puntaje
    private int[] sevenDigits;//dinero	

    /**
     * Defina cantidad de digitos que tendra el contador
     * @param size
     */
    public NumberDisplay(int size) {
        if (size == 5) {
            fiveDigits = new int[5];
        } else {
            sevenDigits = new int[7];
        }
    }

    /**
     * Establece la puntuacion, separando sus cinco ultimos digitos
     * @param score
     */
    public final void setScore(int score) {
        // Keeps the last five decimal digits: 1234567 gives 3, 4, 5, 6, 7.
        this.fiveDigits[0] = (score % 1000000) % 100000 / 10000;
        this.fiveDigits[1] = ((score % 1000000) % 100000) % 10000 / 1000;
        this.fiveDigits[2] = (((score % 1000000) % 100000) % 10000) % 1000 / 100;
        this.fiveDigits[3] = ((((score % 1000000) % 100000) % 10000) % 1000) % 100 / 10;
        this.fiveDigits[4] = (((((score % 1000000) % 100000) % 10000) % 1000) % 100) % 10;
    }

    /**
     * Pinta la puntuacion; con align 0 los digitos quedan en su posicion fija,
     * en otro caso se desplazan a la izquierda
     */
    public final void paintScore(Graphics g2f, Sprite subi, int x, int y, int align) {
        int sw, i;
        sw = subi.getWidth();
        if (fiveDigits[0] > 0) {
            for (int j = 0; j < 5; j++) {
                subi.setFrame(fiveDigits[j]);
                subi.setPosition(sw * j + x, y);
                subi.paint(g2f);
            }
        } else {
            // Leading zeros are skipped, and a score of 0 shows a single 0. Example: 42 gives i =
            // 3. With align 0 the digits sit at x + 3sw and x + 4sw, otherwise at x and x + sw.
            if (fiveDigits[1] > 0) {
                i = 1;
            } else if (fiveDigits[2] > 0) {
                i = 2;
            } else if (fiveDigits[3] > 0) {
                i = 3;
            } else if (fiveDigits[4] >= 0) {
                i = 4;
            } else {
                return;
            }
            for (int j = i; j < 5; j++) {
                subi.setFrame(fiveDigits[j]);
                if (align == 0) {
                    subi.setPosition(sw * j + x, y);
                } else {
                    subi.setPosition((j - i) * sw + x, y);
                }
                subi.paint(g2f);
            }
        }
    }

    /**
     * Pinta un contador de siete digitos con su simbolo y separadores
     */
    public final void paintCounter(Graphics g2f, Sprite subi, int x, int y, int value) {
        int sw, i;
        // Example: 1234567 gives the digits 1 to 7 in order.
        this.sevenDigits[0] = value / 1000000;
        this.sevenDigits[1] = (value % 1000000) / 100000;
        this.sevenDigits[2] = ((value % 1000000) % 100000) / 10000;
        this.sevenDigits[3] = (((value % 1000000) % 100000) % 10000) / 1000;
        this.sevenDigits[4] = ((((value % 1000000) % 100000) % 10000) % 1000) / 100;
        this.sevenDigits[5] = (((((value % 1000000) % 100000) % 10000) % 1000) % 100) / 10;
        this.sevenDigits[6] = (((((value % 1000000) % 100000) % 10000) % 1000) % 100) % 10;
        if (sevenDigits[0] > 0) {
            subi.setFrame(10);
            subi.setPosition(x, y);
            subi.paint(g2f);

            for (int j = 0; j < 7; j++) {
                subi.setFrame(sevenDigits[j]);
                // Digits step by the frame width less one pixel, starting 10 pixels after x, where
                // frame 10 was drawn.
                subi.setPosition((x + 10) + ((subi.getWidth() - 1) * j), y);
                subi.paint(g2f);
            }
        } else {
            // sw moves frame 10 right by 11 pixels per skipped digit, so it sits just ahead of the
            // first digit drawn. Example: 5000 gives i = 3, frame 10 at x + 33 and the digits 5,
            // 0, 0, 0 in positions 3 to 6.
            if (sevenDigits[1] > 0) {
                i = 1;
                sw = 11;
            } else if (sevenDigits[2] > 0) {
                i = 2;
                sw = 22;
            } else if (sevenDigits[3] > 0) {
                i = 3;
                sw = 33;
            } else if (sevenDigits[4] > 0) {
                i = 4;
                sw = 44;
            } else if (sevenDigits[5] > 0) {
                i = 5;
                sw = 55;
            } else if (sevenDigits[6] >= 0) {
                i = 6;
                sw = 66;
            } else {
                return;
            }
            subi.setFrame(10);
            subi.setPosition(x + sw, y);
            subi.paint(g2f);

            for (int j = i; j < 7; j++) {
                subi.setFrame(sevenDigits[j]);
                subi.setPosition((x + 10) + ((subi.getWidth() - 1) * j), y);
                subi.paint(g2f);
            }
        }

        // Frame 11 goes at x + 16 and x + 49 from a million up, and only at x + 49 from 1000 to
        // 999999.
        if (value > 999999) {
            subi.setFrame(11);
            subi.setPosition(x + 16, y + 4);
            subi.paint(g2f);

            subi.setFrame(11);
            subi.setPosition(x + 49, y + 4);
            subi.paint(g2f);
        }
        if (value > 999 && value <= 999999) {
            subi.setFrame(11);
            subi.setPosition(x + 49, y + 4);
            subi.paint(g2f);
        }
    }
}
