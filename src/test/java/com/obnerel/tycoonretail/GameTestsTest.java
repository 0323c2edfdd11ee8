package com.obnerel.tycoonretail;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.stream.Stream;

import net.minecraft.gametest.framework.GameTestServer;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

/** Every GameTest of the mod, run on the stand-in game-test server as one dynamic test each. */
class GameTestsTest {
    @TestFactory
    Stream<DynamicTest> gameTests() {
        return GameTestServer.tests().stream().map(test -> DynamicTest.dynamicTest(
                test.getDeclaringClass().getSimpleName() + "." + test.getName(), () -> {
                    String failure = GameTestServer.run(test);
                    if (failure != null) {
                        fail(failure);
                    }
                }));
    }
}
