package app.file

import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class FileAccessExceptionTest {

    @Test
    fun theMessageNamesTheFilesAndTheReasonGiven() {
        assertEquals("a.txt -> b.txt: reason", FileAccessException(File("a.txt"), File("b.txt"), "reason").message)
        assertEquals("a.txt", FileAccessException(File("a.txt"), null, null).message)
    }

}
