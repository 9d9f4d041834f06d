package app.reflect

import org.junit.Assert.assertEquals
import org.junit.Test

class ClassMappingTest {

    @Test
    fun primitivesMapToTheirWrappersAndClassesToKotlinClasses() {
        assertEquals(Integer::class.java, Int::class.toJavaObjectType())
        assertEquals(String::class.java, String::class.toJavaObjectType())
        assertEquals(String::class, String::class.java.toKClass())
    }

}
