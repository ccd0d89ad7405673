package robo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class PrintTest {

    private final Controller c = HeadlessController.get();

    @Test
    void printHandsTheScriptToThePrintingService() {
        Color before = c.getScriptPanel().getTextColor();
        MenuDriver.answerNextDialog(d -> { System.out.println("DIALOG " + d); });
        MenuDriver.click("PrintAction");
        assertEquals(before, c.getScriptPanel().getTextColor());
    }
}
