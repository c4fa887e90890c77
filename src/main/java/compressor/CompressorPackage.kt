/*
 * Registers one native module, "Compressor", with React Native. getModule builds a
 * CompressorModule only for that exact name and returns null for any other. The info provider
 * reports the same name as a non-turbo module that is created lazily and exposes constants.
 */
package compressor

import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider
import com.reactnativecompressor.CompressorModule

class CompressorPackage : TurboReactPackage() {
   override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
    // The name has to match the key and name used in the info map below.
    return if (name == "Compressor") {
      CompressorModule(reactContext)
    } else {
      null
    }
  }
  
  override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
    return ReactModuleInfoProvider {
      val moduleInfos: MutableMap<String, ReactModuleInfo> = HashMap()
      moduleInfos["Compressor"] = ReactModuleInfo(
          "Compressor",
          "Compressor",
          false,  // canOverrideExistingModule
          false,  // needsEagerInit
          true, // hasConstants
          false,  // isCxxModule
          false  // isTurboModule
      )

      moduleInfos
    }
    
  }
}
