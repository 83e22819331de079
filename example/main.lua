-- Example app: listens for a few commands with the keenASR plug-in.
local keenASR = require "plugin.keenASR"

local function onResult(event)
    local words = {}
    for _, word in ipairs(event.words) do
        local phones = {}
        for _, phone in ipairs(word.phones) do
            phones[#phones + 1] = phone.text
        end
        words[#words + 1] = word.text .. " (" .. table.concat(phones, " ") .. ")"
    end
    print(event.phase .. ": \"" .. event.text .. "\" " .. table.concat(words, ", "))
end

local function onCall(event)
    print("call: " .. event.phase)
end

keenASR.initWithASRBundleAtPath("asr_bundle_en_us")
keenASR.setSystemCallEventListener(onCall)

timer.performWithDelay(100, function()
    keenASR.createDecodingGraphFromPhrases({ "hello world", "yes", "no", "stop", "go left", "go right" },
        {}, "commands", "default", 0.5)
    if keenASR.prepareForListeningWithDecodingGraphWithName("commands", false) then
        keenASR.startListening(onResult, { saveJson = true })
    else
        print("could not prepare the commands graph")
    end
end)
